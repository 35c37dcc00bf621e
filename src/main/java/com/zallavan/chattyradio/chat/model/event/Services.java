/*
 * Wraps a list of ServiceModel entries, keeping the reference passed in and returning that same
 * list from getModelList.
 */
package com.zallavan.chattyradio.chat.model.event;

import com.zallavan.chattyradio.chat.model.ServiceModel;

import java.util.List;

public class Services {

    private List<ServiceModel> modelList;

    public Services(List<ServiceModel> models) {
        this.modelList = models;
    }

    public List<ServiceModel> getModelList() {
        return modelList;
    }
}
