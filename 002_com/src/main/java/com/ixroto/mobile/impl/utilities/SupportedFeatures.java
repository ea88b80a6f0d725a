/*
 * Sorts feature strings into two lists: early media goes to call features, and ringing feedback
 * goes to register features, which SubscriptionParameters sends as its supported array. Both lists
 * are rebuilt on each call.
 */
package com.ixroto.mobile.impl.utilities;

import com.ixroto.mobile.api.utilities.Constants;

import java.util.ArrayList;
import java.util.List;

public class SupportedFeatures {
    private List<String> callFeatures;
    private List<String> registerFeatures;
    
    public SupportedFeatures() {
        super();
        this.callFeatures = new ArrayList<String>();
        this.registerFeatures = new ArrayList<String>();
    }
    
    /**
     * Set Supported Features.
     */
    public void setSupportedFeatures(String[] arrayOfFeatures) {
        // Clearing before the null check means a null array leaves both lists empty instead of
        // keeping earlier values.
        callFeatures.clear();
        registerFeatures.clear();
        
        if(arrayOfFeatures == null) {
            return;
        }
        
        for (String feature : arrayOfFeatures) {
            if (feature != null) {
                // This is a substring match, so each entry that contains the name adds one copy,
                // and two matching entries give a duplicate.
                if (feature.contains(Constants.SupportedCallFeatures.EARLY_MEDIA.toString()))
                    callFeatures.add(Constants.SupportedCallFeatures.EARLY_MEDIA.toString());
                if (feature.contains(Constants.SupportedCallFeatures.RINGING_FEEDBACK.toString()))
                    registerFeatures.add(Constants.SupportedCallFeatures.RINGING_FEEDBACK.toString());
            }
        }
    }

    public List<String> getCallFeatures() {
        return callFeatures;
    }

    public List<String> getRegisterFeatures() {
        return registerFeatures;
    }

}
