/*
 * Caches the security world together with its application key generators and importers, loading
 * them on first use and handing them to the GUI by index. Every public getter calls instantiate
 * first, and instantiate fetches the world through Keysafe.getWorld, which updates it, only while
 * the cached world is null. reloadWorld cancels the cached generators and importers, clears the
 * cache and loads it again.
 */
package com.solrilor.ksafe.ui;

import com.solrilor.km.nfkm.AppKeyGenerator;
import com.solrilor.km.nfkm.SecurityWorld;

/*----------------------------------------------------------------------
 *  DESCRIPTION:
 *    Utility class giving the GUI access to the key generators
 *    and key importers of the current security world.
 *
 *----------------------------------------------------------------------*/
public final class KeyTypes
{
    /**
     * Null means not loaded; instantiate uses this single field as the flag for all three.
     */
    private static SecurityWorld mWorld = null;
    private static AppKeyGenerator [] mAKG = null;
    private static AppKeyGenerator [] mAKI = null;

    /* ---------------------------------------------------------------------- */
    /* 								PRIVATE FUNCTIONS						  */
    /* ---------------------------------------------------------------------- */
    private static final void instantiate()
    {
        if (mWorld == null)
        {
            try
            {
                mWorld = Keysafe.getWorld();
                mAKG = mWorld.getAppKeyGenerators();
                mAKI = mWorld.getAppKeyImporters();
            }
            catch (Exception e)
            {
                ExceptionHandler.die(e);
            }
        }
    }

    /* ---------------------------------------------------------------------- */
    /* 							PUBLIC FUNCTIONS							  */
    /* ---------------------------------------------------------------------- */
    /*  FUNCTION:	reloadWorld
     *           Reloads the current security world for keygen and import
     *           information. Also cancels any current generators/importers.
     */
    public static final void reloadWorld()
    {
        try
        {
            // The loops read both arrays, so a getter must have filled them before this is called.
            for (int i = 0; i < mAKG.length; i++)
                mAKG[i].cancel();

            for (int i = 0; i < mAKI.length; i++)
                mAKI[i].cancel();
        }
        catch (Exception e)
        {
            ExceptionHandler.die(e);
        }

        // Clearing mWorld is what makes instantiate fetch a fresh world instead of keeping the
        // cached one.
        mWorld = null;
        mAKG = null;
        mAKI= null;

        instantiate();  // and reload
    }

    public static final String [] getGenAppList()
    {
        instantiate();
        return getAppList(mAKG);
    }

    public static final String getGenAppName(int id)
    {
        instantiate();
        return getAppName(mAKG, id);
    }

    public static final AppKeyGenerator getGenerator(int id)
    {
        instantiate();
        return getAKG(mAKG, id);
    }

    public static final String [] getImpAppList()
    {
        instantiate();
        return getAppList(mAKI);
    }

    public static final String getImpAppName(int id)
    {
        instantiate();
        return getAppName(mAKI, id);
    }

    /**
     * Importers share the AppKeyGenerator type, so the same helpers serve both arrays.
     */
    public static final AppKeyGenerator getImporter(int id)
    {
        instantiate();
        return getAKG(mAKI, id);
    }

    private static final String [] getAppList(AppKeyGenerator [] akg)
    {
        // Position i in the returned list describes element i, so an index picked from the list
        // can be passed straight to the matching name or generator getter.
        String [] result = new String [akg.length];
        for (int i = 0; i < akg.length; i++)
            result[i] = akg[i].getAppDescription();

        return result;
    }

    private static final String getAppName(AppKeyGenerator [] akg, int id)
    {
        String result = null;
        // Out-of-range ids give null rather than an exception; e.g. with three entries, ids -1 and
        // 3 both return null.
        if (id >= 0 && id < akg.length)
            result = akg[id].getAppDescription();

        return result;
    }

    private static final AppKeyGenerator getAKG(AppKeyGenerator [] akg, int id)
    {
        AppKeyGenerator result = null;
        if (id >= 0 && id < akg.length)
            result = akg[id];

        return result;
    }
}
