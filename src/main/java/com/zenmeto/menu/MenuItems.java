/*
 * Holds a status, message and list of menu entries, each with key, display name, icon and colour
 * strings.
 */
package com.zenmeto.menu;

import java.util.ArrayList;

public class MenuItems {
    public String status = "";
    public String message = "";
    public ArrayList<Menu> menu = new ArrayList<Menu>();

    public class Menu {
        public String menu;
        public String name;
        public String icon;
        public String color;
    }
}
