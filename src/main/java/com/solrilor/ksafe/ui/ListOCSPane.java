package com.solrilor.ksafe.ui;

import com.solrilor.km.nfkm.CardSet;
import com.solrilor.km.nfkm.Key;

import java.util.Vector;

/**
 *
 * 	This is a Table class that lists the card sets.
 *
	*/
public class ListOCSPane
extends ScrollingTable
{
	private String mTrue = Keysafe.getString("ListOCSPane_TrueMap");
	private String mFalse = Keysafe.getString("ListOCSPane_FalseMap");

	/**
		This is the overridden method that fetches the data out as a string.

		@param theObject The object of interest
		@param theColumn The column of interest
		@return A String explaining the object.
	*/
	protected String getObjectValue(Object theObject, int theColumn)
	{
		// Every row object is a CardSet, as loaded by ListOCSDynamicPanel.
		CardSet aCardSet = (CardSet)theObject;

		String		aReturn	= "";
		try
		{

			// Columns follow the header order set in ListOCSDynamicPanel; any column outside 0 to
			// 6 shows empty text.
			switch (theColumn)
			{
				default:
					aReturn = "";
					break;
				case 0:
					aReturn = aCardSet.getName();
					break;
				case 1:
					aReturn = Long.toString(aCardSet.getData().k.value );
					break;
				case 2:
					aReturn = Long.toString(aCardSet.getData().n.value );
					break;
				case 3:
					// Shows true when bit 0 of the flags (persistent) is set, whatever the other bits.
					aReturn = (aCardSet.getData().flags & 1L) == 1L ? mTrue : mFalse;
					break;
				case 4:
					aReturn = Long.toString(aCardSet.getData().timeout.value );
					break;
				case 5:
								{
									int recKeyCount = 0;
									// Columns 5 and 6 each list the keys afresh; a set with 3
									// recoverable keys out of 5 shows 3 and 2.
									Key[] keys = aCardSet.listKeys();
									for (int i = 0; i < keys.length; i++){
										if (keys[i].isRecoverable()){
											recKeyCount++;
										}
			}
			aReturn = ""+recKeyCount;
								}
				 	break;
				case 6:
								{
									int unrecKeyCount = 0;
									Key[] keys = aCardSet.listKeys();
									for (int i = 0; i < keys.length; i++){
										if (!keys[i].isRecoverable()){
											unrecKeyCount++;
										}
									}
			aReturn = ""+unrecKeyCount;
								}
				 	break;
			}
		}
		catch (Exception e)
		{
			ExceptionHandler.die(e);  // No recovery possible from inside here
		}

		// A null value from any column shows as empty text.
		if(aReturn == null)
		{
			aReturn = "";
		}

		return aReturn;
	}

	public ListOCSPane(String[] theHeaders, int[] theWidths, Vector vData)
	{
		super(theHeaders,theWidths,vData);
	}
}
