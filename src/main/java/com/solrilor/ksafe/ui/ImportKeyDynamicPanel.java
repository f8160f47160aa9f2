package com.solrilor.ksafe.ui;

/**
 * Key list panel that lists the applications that can import keys.
 */
public class ImportKeyDynamicPanel extends AbstractKeyListPanel {

    private static final String APP_PREFIX = "ImportKeyDynamicPanel_";

    public String[] getAppList(){ return KeyTypes.getImpAppList(); }

    /**
     * Return the localized string while prepending "ImportKeyDynamicPanel_"
     * to the string.
     */
    public String getString(final String stringKey){
        return Keysafe.getString(APP_PREFIX + stringKey);
    }

    /** Create a new ImportKeyDynamicPanel */
    public ImportKeyDynamicPanel (final MainPanelImportKeys parent)
    {
        super(parent) ;
    }
}
