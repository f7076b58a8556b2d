/*
 * Describes one GOOSE message from a publishing IED: its id, GSE communication, data set and the
 * DataSetElem entries that can be mapped. It also has an observable subscribed flag. When that
 * flag changes to false, every mapping of every entry is removed and the publication is marked as
 * explicitly removed.
 */
package main.java.subscription;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;

import main.java.dataModel.DataSet;
import main.java.dataModel.IED;
import main.java.dataModel.communication.GSE;

public class GoosePublication {

    private final String msgId;
    private final IED parentIed;
    private final GSE gseCommunication;
    private final DataSet dataSet;
    /**
     * Stored as given, without a copy, so the row indexes follow the caller's list.
     */
    private final List<DataSetElem> dataFields;

    /* Set to true once the mappings were removed because of an unsubscription */
    private boolean explicitlyRemoved;

    private SimpleBooleanProperty isSubscribed = new SimpleBooleanProperty(false);

    public GoosePublication(String msgId, IED parentIED, GSE gseCommunication, DataSet dataSet, List<DataSetElem> dataFields) {
        this.msgId = msgId;
        this.parentIed = parentIED;
        this.gseCommunication = gseCommunication;
        this.dataSet = dataSet;
        this.explicitlyRemoved = false;
        this.dataFields = dataFields;

        this.isSubscribed.addListener((o, oldValue, newValue) -> {
            // The listener runs only on a change, so setting false while the flag is already false
            // removes nothing. Because the flag starts false, a publication must have been
            // subscribed first.
            if (newValue == Boolean.FALSE) {
                removeMappings();
            }
        });
    }

    public String getMsgId() {
        return msgId;
    }

    public IED getParentIed() {
        return parentIed;
    }

    public GSE getGseCommunication() {
        return gseCommunication;
    }

    public DataSet getDataSet() {
        return dataSet;
    }

    public int getDataSetSize() {
        return dataFields.size();
    }

    public DataSetElem getDataField(int row) {
        return dataFields.get(row);
    }

    public Property<Boolean> isSubscribed() {
        return isSubscribed;
    }

    public void setSubscribed(boolean subscribed) {
        isSubscribed.set(subscribed);
    }

    public boolean wasRemoved() {
        return explicitlyRemoved;
    }

    private void removeMappings() {
        // Nothing resets this flag, so wasRemoved stays true after a later resubscription.
        explicitlyRemoved = true;
        for (DataSetElem dse : dataFields) {
            // Loops over a copy because removing a mapping can change the entry's list during the
            // loop.
            for (TargetDA tda : new ArrayList<>(dse.getMapping())) {
                tda.removeMapping();
            }
        }
    }

}
