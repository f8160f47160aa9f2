/* Stand-in for the outside km library (see README): written from what the program calls. */
package com.solrilor.km.nfkm;

import java.util.Properties;

/**
 * The options of a new Security World. They are kept under the names the world file uses, with a
 * card threshold (0 meaning K) beside each key that has one.
 */
public class SWInitialiseParams {
    final Properties options = new Properties();

    private void set(String name, boolean on, int threshold) {
        options.setProperty(name, Boolean.toString(on));
        options.setProperty(name + "threshold", Integer.toString(threshold));
    }

    private boolean get(String name) {
        return Boolean.parseBoolean(options.getProperty(name));
    }

    public void setSharingParameters(int k, int n) {
        options.setProperty("k", Integer.toString(k));
        options.setProperty("n", Integer.toString(n));
    }

    public void setFips(boolean fips) {
        options.setProperty("fips", Boolean.toString(fips));
    }

    public boolean getFips() {
        return get("fips");
    }

    public void allowKeyRecovery(boolean on, int threshold) {
        set("keyrecovery", on, threshold);
    }

    public boolean getKeyRecovery() {
        return get("keyrecovery");
    }

    public void allowPPRecovery(boolean on, int threshold) {
        set("pprecovery", on, threshold);
    }

    public boolean getPPRecovery() {
        return get("pprecovery");
    }

    public void setKMThreshold(int threshold) {
        options.setProperty("kmthreshold", Integer.toString(threshold));
    }

    public void createFTOKey(boolean on, int threshold) {
        set("fto", on, threshold);
    }

    public boolean getFTOKey() {
        return get("fto");
    }

    public void createNVRamKey(boolean on, int threshold) {
        set("nvram", on, threshold);
    }

    public boolean getNVRamKey() {
        return get("nvram");
    }

    public void createRTCKey(boolean on, int threshold) {
        set("rtc", on, threshold);
    }

    public boolean getRTCKey() {
        return get("rtc");
    }

    public void createSeeDebugKey(boolean on, int threshold) {
        set("seedebug", on, threshold);
    }

    public boolean getCreateSeeDebugKey() {
        return get("seedebug");
    }

    public void allowSeeDebugAlways(boolean on) {
        options.setProperty("seedebugalways", Boolean.toString(on));
    }

    public boolean getAllowSeeDebugAlways() {
        return get("seedebugalways");
    }
}
