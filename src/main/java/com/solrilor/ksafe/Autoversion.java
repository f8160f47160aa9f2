/*
 * Holds fixed version and build-identification strings for the component and hands them out
 * through static getters, and main prints the version number, build string and full tag list to
 * standard output. Every value is a compile-time constant, so the getters share no changing state
 * and can be called in any order.
 */
package com.solrilor.ksafe;

public class Autoversion {

    private static final int version_releasemajor = 1;
    private static final int version_releaseminor = 3;
    private static final int version_releasepatch = 1;
    private static final char version_infixchar = '.';
    private static final char version_suffixchar = ' ';
    private static final long version_checkintimehigh = 0;
    private static final long version_checkintimelow = 1057767286;
    private static final String version_checkinstring = "2003-07-09 17:14:46";
    private static final String version_buildstring = "2003-07-09 17:14:46";
    private static final String version_compname = "ksafe";
    private static final String version_no = "1.3.1cam21";
    private static final String version_str = "1.3.1cam21";
    /**
     * Newline-separated lines, each a slash-separated path from the component down through a
     * nested part, then a space and that part's tag. The text itself ends with a newline.
     */
    private static final String version_alltagsstring = "ksafe 1.3.1cam21\nksafe/build 2.11.23cam3\nksafe/cutils 1.4.4cam8\nksafe/cutils/build 2.11.23cam3\nksafe/nfjava 1.10.0cam11\nksafe/nfjava/build 2.11.23cam3\nksafe/nfjava/nflibs 2.6.3cam3\nksafe/nfjava/nflibs/build 2.11.23cam3\nksafe/nfjava/nflibs/emclib 1.1.1cam52\nksafe/nfjava/nflibs/emclib/build 2.11.23cam3\nksafe/nfjava/nflibs/cutils 1.4.4cam8\nksafe/nfjava/nflibs/cutils/build 2.11.23cam3\nksafe/nfjava/jutils 1.2.0cam21\nksafe/nfjava/jutils/build 2.11.23cam3\nksafe/nfjava/jutils/cutils 1.4.4cam8\nksafe/nfjava/jutils/cutils/build 2.11.23cam3\nksafe/kmjava 1.10.1cam1\nksafe/kmjava/build 2.11.23cam3\nksafe/kmjava/jutils 1.2.0cam21\nksafe/kmjava/jutils/build 2.11.23cam3\nksafe/kmjava/jutils/cutils 1.4.4cam8\nksafe/kmjava/jutils/cutils/build 2.11.23cam3\nksafe/kmjava/nfjava 1.10.0cam11\nksafe/kmjava/nfjava/build 2.11.23cam3\nksafe/kmjava/nfjava/nflibs 2.6.3cam3\nksafe/kmjava/nfjava/nflibs/build 2.11.23cam3\nksafe/kmjava/nfjava/nflibs/emclib 1.1.1cam52\nksafe/kmjava/nfjava/nflibs/emclib/build 2.11.23cam3\nksafe/kmjava/nfjava/nflibs/cutils 1.4.4cam8\nksafe/kmjava/nfjava/nflibs/cutils/build 2.11.23cam3\nksafe/kmjava/nfjava/jutils 1.2.0cam21\nksafe/kmjava/nfjava/jutils/build 2.11.23cam3\nksafe/kmjava/nfjava/jutils/cutils 1.4.4cam8\nksafe/kmjava/nfjava/jutils/cutils/build 2.11.23cam3\nksafe/kmjava/sworld 1.29.12cam5\nksafe/kmjava/sworld/build 2.11.23cam3\nksafe/kmjava/sworld/cutils 1.4.4cam8\nksafe/kmjava/sworld/cutils/build 2.11.23cam3\nksafe/kmjava/sworld/nflibs 2.6.3cam3\nksafe/kmjava/sworld/nflibs/build 2.11.23cam3\nksafe/kmjava/sworld/nflibs/emclib 1.1.1cam52\nksafe/kmjava/sworld/nflibs/emclib/build 2.11.23cam3\nksafe/kmjava/sworld/nflibs/cutils 1.4.4cam8\nksafe/kmjava/sworld/nflibs/cutils/build 2.11.23cam3\n";
    /**
     * Each sub tag repeats the tag on the matching top-level line of the tag list above, so
     * editing one without the other leaves them disagreeing.
     */
    private static final String version_sub_build = "2.11.23cam3";
    private static final String version_sub_kmjava = "1.10.1cam1";
    private static final String version_sub_cutils = "1.4.4cam8";
    private static final String version_sub_nfjava = "1.10.0cam11";

    /**
     * Returns a fixed literal rather than reading the release fields above, so changing those
     * fields does not change this value.
     */
    public static final double version() {
        return 1.0030009999999998d;
    }
    /**
     * Also a literal, and the trailing space is part of the returned string, so exact comparisons
     * must include it.
     */
    public static final String versionString() {
        return "1.3.1 ";
    }
    public static final String checkinString() { return version_checkinstring; }
    public static final String buildString() { return version_buildstring; }
    public static final String compnameString() {return version_compname; }
    public static final String versionnoString() { return version_no; }
    public static final String versionstrString() { return version_str; }
    public static final String alltagsString() { return version_alltagsstring; }
    /**
     * Prints the version number and build string joined by single spaces, then the tag list; since
     * println adds a newline after the list's own final newline, the output ends with a blank
     * line.
     */
    public static void main(String args[]) {
        System.out.println("This is Autoversion " + versionnoString() + " " + buildString());
        System.out.println(alltagsString());
    }

    public static final String subbuildString() { return version_sub_build; }
    public static final String subkmjavaString() { return version_sub_kmjava; }
    public static final String subcutilsString() { return version_sub_cutils; } 
    public static final String subnfjavaString() { return version_sub_nfjava; }


    /**
     * Private so the class cannot be instantiated and is used only through its static members.
     */
    private Autoversion() {}
}
