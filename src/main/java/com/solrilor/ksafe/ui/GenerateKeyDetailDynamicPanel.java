package com.solrilor.ksafe.ui;

import com.solrilor.km.nfkm.AppKeyGenerator;

/**
 * Key detail panel for key generation; the generator, application name and strings come from the
 * generate tables.
 */
public class GenerateKeyDetailDynamicPanel extends AbstractKeyDetailPanel {

    private static final String APP_PREFIX = "GenerateKeyDetailDynamicPanel_";

    /** 
     * return the AppKeyGenerator for a specific app
     */
    public AppKeyGenerator getGenerator(final int appIndex){
        return KeyTypes.getGenerator(appIndex);
    }

    /** 
     * return the appName for the index
     */
    public String getAppName(final int appIndex){
        return KeyTypes.getGenAppName(appIndex);
    }

    /**
     * Return the localized string while prepending "GenerateKeyDetailDynamicPanel_"
     * to the string.
     */
    public String getString(final String stringKey){
        return Keysafe.getString(APP_PREFIX + stringKey);
    }


    /** Create a new GenerateKeyDetailDynamicPanel */
    public GenerateKeyDetailDynamicPanel (final MainPanelGenerateKeys parent, final int appIndex)
    {
        super(parent, appIndex) ;
    }
}
