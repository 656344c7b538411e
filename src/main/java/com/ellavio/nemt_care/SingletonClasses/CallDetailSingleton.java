package com.ellavio.nemt_care.SingletonClasses;

import com.ellavio.nemt_care.DataModels.SchedualListMangerDataModel.SchedualObjectDataModel;

/**
 * The trip the driver opened last, handed from its schedule row to the screens that work it.
 */
public class CallDetailSingleton {
    /**
     * Made eagerly; the trip is held only in memory and is null again in a new process.
     */
    private static final CallDetailSingleton instance = new CallDetailSingleton();

    private SchedualObjectDataModel schedualObjectDataModel;

    public static CallDetailSingleton getInstance() {
        return instance;
    }

    /**
     * Null until a trip has been set.
     */
    public SchedualObjectDataModel getSchedualObjectDataModel() {
        return schedualObjectDataModel;
    }

    public void setSchedualObjectDataModel(SchedualObjectDataModel schedualObjectDataModel) {
        this.schedualObjectDataModel = schedualObjectDataModel;
    }
}
