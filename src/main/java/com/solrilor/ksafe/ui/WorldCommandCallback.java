/*
 * Bridges card and passphrase requests from a background worker to Swing panels, blocking the
 * worker until the user answers. Card and passphrase requests queue a panel on the event thread,
 * then wait on this object's monitor, which the panel is given so it can notify when done. Errors
 * use a blocking confirm dialog instead, and the user's answer decides whether to continue.
 * startCallBack stores the partial tag that later card panels receive.
 */
package com.solrilor.ksafe.ui;

import com.solrilor.km.nfkm.CardSet;
import com.solrilor.km.nfkm.CmdCallBack3;
import com.solrilor.km.nfkm.Slot;
import com.solrilor.nfast.NFException;
import com.solrilor.nfast.marshall.M_Word;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class WorldCommandCallback implements CmdCallBack3
{
	public boolean errorCallBack(String comp_id,String code,String msg)
	{
		// An error from the card component discards the last card recorded as loaded.
		if(comp_id.equals("card"))
			MainPanelInsertCard.removeLastCard();

		// Can't just put up a new Error panel, since we're not in the Swing event thread.
		final int[] done = new int[1];
		// Do on the Swing thread.

		Runnable r = new Runnable()
		{
			public final void run()
			{
				String key = "WorldCommandCallback_Dialog_ErrorPrompt_"+code;
				// getString returning the key itself means no code-specific prompt exists, so the
				// generic prompt is used.
				if(Keysafe.getString(key).equals(key))
					key = "WorldCommandCallback_Dialog_ErrorPrompt";

				done[0] = JOptionPane.showConfirmDialog(
					Keysafe.getGUI(),
					msg+Keysafe.getString(key),
					Keysafe.getString("WorldCommandCallback_Dialog_ErrorTitle"),
					JOptionPane.YES_NO_OPTION,JOptionPane.ERROR_MESSAGE);
			}
		};

		try
		{
			// invokeAndWait blocks until the dialog closes, so done[0] holds the answer when read
			// below.
			SwingUtilities.invokeAndWait(r);
		}
		catch(Exception e)
		{
			ExceptionHandler.die(e);
		}
		// Answering Yes returns false; No or closing the dialog returns true.
		if(done[0] == JOptionPane.YES_OPTION) return false;
		return true;
	}
	public Slot reqCardCallBack(String t,String a,int n,Slot slot) throws NFException
	{
		return this.reqCardCallBack(t,a,n,0,slot);
	}

	static final String ReqCardType_Fips = "fips";

	/**
	 * The panel is built later on the event thread; the wait ends when it notifies CallbackObject,
	 * after which done[0] is read to check for cancel. The slot passed in is returned unchanged.
	 */
	public Slot reqCardCallBack(final String ReqCardType,final String ReqCardAction,final int CardsDone,final int Thresh,final Slot slot) throws NFException
	{
		final MainPanelInsertCard[] done = new MainPanelInsertCard[1];

		SwingUtilities.invokeLater(new Runnable()
		{
			public final void run()
			{
				done[0] = new MainPanelInsertCard(Keysafe.getGUI(),CallbackObject,ReqCardAction,ReqCardType,CardsDone,Thresh,slot,partialTag);
				done[0].activate();
				Keysafe.getGUI().clearHourGlass();
			}
		}
		);
		// The panel notifies this object once the user has finished
		try
		{
			synchronized(CallbackObject)
			{
				CallbackObject.wait();
			}
		}
		catch(Exception e)
		{
			ExceptionHandler.die(e);
		}
		if (done[0].isUserAbort())
		{
			throw new NFUserException("User cancel while requesting card");
		}
		return slot;
	}

	public String reqPPCallBack(String Reason) throws NFException
	{
		final ParentPanelReturnsPassphrase[] done;
		Runnable r;

		// Only the reason "create" shows the panel for setting a new passphrase; any other reason
		// asks for an existing one.
		if(Reason.equals("create"))
		{
			final MainPanelSetPassphrase[] m = new MainPanelSetPassphrase[1];
			r = new Runnable()
			{
				public final void run()
				{
					m[0] = new MainPanelSetPassphrase(Keysafe.getGUI(),CallbackObject);
					m[0].activate();
					Keysafe.getGUI().clearHourGlass();
				}
			};
			done = m;
		}
		else
		{
			final MainPanelGetPassphrase[] m = new MainPanelGetPassphrase[1];
			r = new Runnable()
			{
				public final void run()
				{
					m[0] = new MainPanelGetPassphrase(Keysafe.getGUI(),CallbackObject);
					m[0].activate();
					Keysafe.getGUI().clearHourGlass();
				}
			};
			done = m;
		}

		SwingUtilities.invokeLater(r);
		try
		{
			synchronized(CallbackObject)
			{
				CallbackObject.wait();
			}
		}
		catch(Exception e)
		{
			ExceptionHandler.die(e);
		}

		if ((done[0]).isUserAbort())
		{
			throw new NFUserException("User cancel requesting pass phrase");
		}
		return (done[0]).getUserPassphrase();
	}

	public void startCallBack(CardSet cs,M_Word pt)
	{
		// A null tag keeps the previous partial tag.
		if(pt != null) partialTag = pt;
		MainPanelInsertCard.resetLoadedCards();
	}

	public String reqCardNameCallBack() throws NFException
	{
		return null;
	}

	/**
	 * Monitor shared with the panels: they receive it and notify it to wake the waiting request
	 * methods.
	 */
	private final Object CallbackObject = this;
	private M_Word partialTag;
}
