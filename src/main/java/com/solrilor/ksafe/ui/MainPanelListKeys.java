/*
 * Builds a new ListKeysDynamicPanel on each activation, passing the prior screen and this panel,
 * so the listing is freshly built every time.
 */
package com.solrilor.ksafe.ui;

public class MainPanelListKeys
        extends ParentPanel
{

    private ParentPanel mParent = null;

    public void activate()
    {
        setViewportView(new ListKeysDynamicPanel(mParent, this));

        super.activate();
    }

    public MainPanelListKeys(ParentPanel inPriorPanel)
    {
        super(inPriorPanel);
        mParent = inPriorPanel;
    }
}
