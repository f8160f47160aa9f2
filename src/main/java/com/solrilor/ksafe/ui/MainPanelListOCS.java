/*
 * Builds a new ListOCSDynamicPanel on each activation, passing the prior screen and this panel, so
 * the listing is freshly built every time.
 */
package com.solrilor.ksafe.ui;

public class MainPanelListOCS
        extends ParentPanel
{

    private ParentPanel mPriorScreen = null;

    public void activate()
    {
        setViewportView(new ListOCSDynamicPanel(mPriorScreen, this));

        super.activate();
    }

    public MainPanelListOCS(ParentPanel inPriorPanel)
    {
        super(inPriorPanel);
        mPriorScreen = inPriorPanel;
    }
}
