package com.solrilor.ksafe.ui;

/**
 *
 *	This is the 'Examine a card' panel
 *
 *
	*/
public class MainPanelExamineCard
extends ParentPanel
{
	/**
			Standard parent storage
	*/
	public ParentPanelInterface mPrior = null;

	/**
		The panel constructor method
	*/
	public MainPanelExamineCard(ParentPanelInterface thePrior)
	{
		// The dynamic panel created in activate registers itself with this panel.
		super(thePrior);

		// Kept so activate can hand it to the dynamic panel as the panel to go back to.
		mPrior = thePrior;
	}

	/**
		Overriding the 'activate' method from the superclass.
	*/
	public void activate()
	{
		// The dynamic panel registers itself with this panel
		new ExamineCardDynamicPanel(mPrior,this);
	}
}
