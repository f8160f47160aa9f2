package com.solrilor.ksafe.ui;

/**
 * Key list panel that lists the applications that can generate keys.
 */
public class GenerateKeyDynamicPanel extends AbstractKeyListPanel {

    private static final String APP_PREFIX = "GenerateKeyDynamicPanel_";

    public String[] getAppList(){ return KeyTypes.getGenAppList(); } 

    /**
     * Return the localized string while prepending "GenerateKeyDynamicPanel_"
     * to the string.
     */
    public String getString(final String stringKey){
        return Keysafe.getString(APP_PREFIX + stringKey);
    }


    /** Create a new GenerateKeyDynamicPanel */
    public GenerateKeyDynamicPanel (final MainPanelGenerateKeys parent)
    {
        super(parent) ;
    }
}
