package com.solrilor.ksafe.ui;

import com.solrilor.km.nfkm.AppKeyGenerator;

/**
 * Key detail panel for key import; the importer, application name and strings come from the import
 * tables.
 */
public class ImportKeyDetailDynamicPanel extends AbstractKeyDetailPanel {

    private static final String APP_PREFIX = "ImportKeyDetailDynamicPanel_";

    /** 
     * return the AppKeyGenerator for a specific app
     */
    public AppKeyGenerator getGenerator(final int appIndex){
        return KeyTypes.getImporter(appIndex);
    }
    
    /** 
     * return the appName for the index
     */
    public String getAppName(final int appIndex){
        return KeyTypes.getImpAppName(appIndex);
    }

    /**
     * Return the localized string while prepending "ImportKeyDetailDynamicPanel_"
     * to the string.
     */
    public String getString(final String stringKey){
        return Keysafe.getString(APP_PREFIX + stringKey);
    }

    /** Create a new ImportKeyDetailDynamicPanel */
    public ImportKeyDetailDynamicPanel (final MainPanelImportKeys parent, final int appIndex)
    {
        super(parent, appIndex) ;
    }
}
