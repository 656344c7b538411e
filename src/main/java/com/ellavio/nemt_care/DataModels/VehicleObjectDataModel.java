/*
 * Holds three string fields, id, vnumber and vname, each defaulting to empty.
 */
package com.ellavio.nemt_care.DataModels;

public class VehicleObjectDataModel {
    public String id = "";
    public String vnumber = "";
    public String vname = "";

    public VehicleObjectDataModel() {

    }
}
