/* Stand-in for the outside km library (see README): written from what the program calls. */
package com.solrilor.km.nfkm;

/** A choice of one option; value is the index of the chosen option. */
public class PropValueMenu extends PropValue {
    public int value;
    final MenuOption[] options;
    private final AppKeyGenerator owner;

    PropValueMenu(AppKeyGenerator owner, MenuOption... options) {
        this.owner = owner;
        this.options = options;
    }

    /** All options, valid or not, as the other choices of the generator now allow them. */
    public MenuOption[] getOptions() {
        owner.refreshMenus();
        return options;
    }
}
