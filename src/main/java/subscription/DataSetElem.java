/*
 * Describes one data set entry, addressed by ldInst, prefix, lnClass, lnInst, fc, doName and
 * daName, which is read from and written to DOM element attributes. It also carries an in-memory
 * list of TargetDA mappings and a type string, and neither of these is serialized. An entry can be
 * built empty, copied from another entry, or taken from an FCDA, and stringify joins the address
 * into a single key.
 */
package main.java.subscription;

import java.util.ArrayList;
import java.util.List;

import main.java.dataModel.DataModelObject;
import main.java.dataModel.FCDA;

import org.w3c.dom.Element;

public class DataSetElem extends DataModelObject {

    private String ldInst;

    private String lnClass;

    private String lnInst;

    private String prefix;

    private String doName;

    private String daName;

    private String fc;

    /**
     * setMapping keeps each TargetDA here at most once. The list is not copied by the copy
     * constructor, so a copy starts unmapped.
     */
    private final List<TargetDA> mapping = new ArrayList<>();

    /**
     * Not touched by read or setElementAttributes; it is null unless set.
     */
    private String type;

    private final String elementName = "DataSetElem";

    /**
     * The prefix is placed directly before lnClass with no separator. For example, ldInst "LD0",
     * empty prefix, lnClass "LLN0", empty lnInst, fc "ST", doName "Mod" and daName "stVal" give
     * "LD0/LLN0$ST$Mod$stVal".
     */
    public static String stringify(DataSetElem elem) {
        return elem.getLdInst() + "/" + elem.getPrefix()
                + elem.getLnClass() + elem.getLnInst()
                + "$" + elem.getFc()
                + "$" + elem.getDoName()
                + "$" + elem.getDaName();
    }

    public DataSetElem() {
        ldInst = "";
        prefix = "";
        lnClass = "";
        lnInst = "";
        doName = "";
        daName = "";
        fc = "";
        type = null;
        setTextValue(elementName);
    }

    /**
     * Copies the address fields and type but not the mapping list.
     */
    public DataSetElem(DataSetElem dse) {
        ldInst = dse.getLdInst();
        prefix = dse.getPrefix();
        lnClass = dse.getLnClass();
        lnInst = dse.getLnInst();
        doName = dse.getDoName();
        daName = dse.getDaName();
        fc = dse.getFc();
        type = dse.getType();
        setTextValue(dse.getTextValue());
    }

    /**
     * Takes the seven address fields from the FCDA and leaves type null.
     */
    public DataSetElem(FCDA fcda) {
        ldInst = fcda.getLdInst();
        prefix = fcda.getPrefix();
        lnClass = fcda.getLnClass();
        lnInst = fcda.getLnInst();
        doName = fcda.getDoName();
        daName = fcda.getDaName();
        fc = fcda.getFc();
        type = null;
        setTextValue(elementName);
    }

    public String getLdInst() {
        return ldInst;
    }

    public void setLdInst(String ldInst) {
        this.ldInst = ldInst;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getLnClass() {
        return lnClass;
    }

    public void setLnClass(String lnClass) {
        this.lnClass = lnClass;
    }

    public String getLnInst() {
        return lnInst;
    }

    public void setLnInst(String lnInst) {
        this.lnInst = lnInst;
    }

    public String getDoName() {
        return doName;
    }

    public void setDoName(String doName) {
        this.doName = doName;
    }

    public String getDaName() {
        return daName;
    }

    public void setDaName(String daName) {
        this.daName = daName;
    }

    public String getFc() {
        return fc;
    }

    public void setFc(String fc) {
        this.fc = fc;
    }

    /**
     * Missing attributes come back from getAttribute as empty strings, and type is left unchanged.
     */
    public void read(Element elem, DataModelObject parent)
    {
        setLdInst(elem.getAttribute("ldInst"));
        setLnClass(elem.getAttribute("lnClass"));
        setLnInst(elem.getAttribute("lnInst"));
        setPrefix(elem.getAttribute("prefix"));
        setDoName(elem.getAttribute("doName"));
        setDaName(elem.getAttribute("daName"));
        setFc(elem.getAttribute("fc"));

        super.read(elem, parent);
    }


    /**
     * All seven attributes are written every time, even empty ones, so an empty prefix appears as
     * prefix="".
     */
    protected void setElementAttributes() {

        element.setAttribute("ldInst", getLdInst());
        element.setAttribute("lnClass", getLnClass());
        element.setAttribute("lnInst", getLnInst());
        element.setAttribute("prefix", getPrefix());
        element.setAttribute("doName", getDoName());
        element.setAttribute("daName", getDaName());
        element.setAttribute("fc", getFc());

        super.setElementAttributes();
    }

    @Override
    public String getElementName() {
        return elementName;
    }

    @Override
    public DataSetElem copy() {
        return new DataSetElem(this);
    }

    public boolean isMapped() {
        return !mapping.isEmpty();
    }

    /**
     * Duplicates are detected with TargetDA's equals, so re-adding an equal target has no effect.
     */
    public void setMapping(TargetDA value) {
        if (!mapping.contains(value))
            mapping.add(value);
    }

    public void removeMapping(TargetDA value) {
        if (mapping.contains(value))
            mapping.remove(value);
    }

    /**
     * Returns the live list, so callers that change it directly bypass the duplicate check.
     */
    public List<TargetDA> getMapping() {
        return mapping;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
