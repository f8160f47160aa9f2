/* Stand-in for the outside km library (see README): written from what the program calls. */
package com.solrilor.km.nfkm;

public class MenuOption {
    private final String name;
    private final String description;
    boolean valid = true;

    MenuOption(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isValid() {
        return valid;
    }
}
