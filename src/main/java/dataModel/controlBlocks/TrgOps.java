/*
 * Holds the five trigger-option flags of an SCL TrgOps element, reads them from a DOM element and
 * writes them back, and binds them to an FXML form through a controller. read parses each
 * attribute and then hands over to the superclass, and setElementAttributes writes only
 * non-default values, so dchg, qchg, dupd and period appear only when true and gi only when false.
 * The controller exists only after generateOptions has loaded the form, and until then
 * updateObject and updateForm do nothing.
 */
package main.java.dataModel.controlBlocks;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;

import main.java.controller.TrgOpsController;
import main.java.dataModel.DataModelObject;

import org.w3c.dom.Element;

/**
 * <p><b>Represents a TrgOps SCL Data type</b></p>
 * <p><b>Description:</b></p>
 * <p>This object represents the TrgOps of SCL Data.</p>
 * <p><b>TrgOps structure for SCL:</b></p>
 * <p> &lt;TrgOps dchg="true/false" qchg="true/false" dupd="true/false" period="true/false" gi="true/false"
 * &gt; </p>
 * <p> </p>
 *
 */
public class TrgOps extends DataModelObject
{
    private final String elementName = "TrgOps";
    /**
     * Set only by generateOptions, so it stays null until the form has been loaded.
     */
    private TrgOpsController controller;

    private boolean dchg;
    private boolean qchg;
    private boolean dupd;
    private boolean period;
    private boolean gi;

    /**
     * Creates TrgOps with only gi enabled.
     */
    public TrgOps()
    {
        super();
        setTextValue(elementName);
        dchg = false;
        qchg = false;
        dupd = false;
        period = false;
        // gi defaults to true, which matches read treating a missing gi attribute as true.
        gi = true;
    }

    /**
     * Copy Constructor, used by copy.
     */
    public TrgOps(TrgOps trgOps)
    {
        // The controller is not carried over, so a copy has no form bound until generateOptions is
        // called on it.
        setTextValue(trgOps.getTextValue());
        dchg = trgOps.isDchg();
        qchg = trgOps.isQchg();
        dupd = trgOps.isDupd();
        period = trgOps.isPeriod();
        gi = trgOps.isGi();
    }

    public TrgOps(boolean dchg, boolean qchg, boolean dupd, boolean period, boolean gi)
    {
        super();
        setTextValue(elementName);
        this.dchg = dchg;
        this.qchg = qchg;
        this.dupd = dupd;
        this.period = period;
        this.gi = gi;
    }

    public boolean isDchg()
    {
        return dchg;
    }

    public void setDchg(boolean dchg)
    {
        this.dchg = dchg;
    }

    public boolean isQchg()
    {
        return qchg;
    }

    public void setQchg(boolean qchg)
    {
        this.qchg = qchg;
    }

    public boolean isDupd()
    {
        return dupd;
    }

    public void setDupd(boolean dupd)
    {
        this.dupd = dupd;
    }

    public boolean isPeriod()
    {
        return period;
    }

    public void setPeriod(boolean period)
    {
        this.period = period;
    }

    public boolean isGi()
    {
        return gi;
    }

    public void setGi(boolean gi)
    {
        this.gi = gi;
    }

    /**
     * Pulls the form's values into this object through the controller, or does nothing if no form
     * was loaded.
     */
    public void updateObject()
    {
        if(controller != null)
            controller.updateObject(this);
    }

    public void updateForm()
    {
        if(controller != null)
            controller.updateForm(this);
    }

    /**
     * Loads the form and keeps its controller for later updateObject and updateForm calls; if
     * loading fails the exception is printed, null is returned and any earlier controller is kept.
     */
    public Node generateOptions()
    {
        Node form = null;
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/main/resources/fxml/TrgOps.fxml"));
            form = loader.load();
            controller = loader.getController();
        } catch (IOException e) {
            System.out.println(e);
        }
        return form;
    }

    @Override
    public void read(Element element, DataModelObject parent) {
        // The check ignores case, so "TRUE" sets the flag. A missing attribute makes getAttribute
        // return an empty string, which gives false.
        if(element.getAttribute("dchg").toLowerCase().equals("true"))
            setDchg(true);
        else
            setDchg(false);

        if(element.getAttribute("qchg").toLowerCase().equals("true"))
            setQchg(true);
        else
            setQchg(false);

        if(element.getAttribute("dupd").toLowerCase().equals("true"))
            setDupd(true);
        else
            setDupd(false);

        if(element.getAttribute("period").toLowerCase().equals("true"))
            setPeriod(true);
        else
            setPeriod(false);

        // gi works the other way round: only a literal "false", in any case, clears it, and an
        // absent or any other value leaves it true.
        if(element.getAttribute("gi").toLowerCase().equals("false"))
            setGi(false);
        else
            setGi(true);

        super.read(element, parent);
    }

    /**
     * Writes into the inherited element and removes attributes that hold default values instead of
     * writing them. For example, with dchg false and gi true the element gets neither a dchg nor a
     * gi attribute.
     */
    protected void setElementAttributes() {
        if(isDchg())
            element.setAttribute("dchg", "true");
        else
            element.removeAttribute("dchg");

        if(isQchg())
            element.setAttribute("qchg", "true");
        else
            element.removeAttribute("qchg");

        if(isDupd())
            element.setAttribute("dupd", "true");
        else
            element.removeAttribute("dupd");

        if(isPeriod())
            element.setAttribute("period", "true");
        else
            element.removeAttribute("period");

        if(!isGi())
            element.setAttribute("gi", "false");
        else
            element.removeAttribute("gi");

        super.setElementAttributes();
    }

    @Override
    public String getElementName() {
        return elementName;
    }

    @Override
    public TrgOps copy() {
        return new TrgOps(this);
    }
}
