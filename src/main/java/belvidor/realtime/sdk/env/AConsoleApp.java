package belvidor.realtime.sdk.env;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.List;
import java.util.Stack;

import belvidor.realtime.sdk.util.Parameters;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Text menu loop over stdin/stdout. Menus form a stack so "R" returns to the parent menu and "0"
 * exits the loop.
 */
public abstract class AConsoleApp
{
    /**
     * Both streams wrap the process stdin and stdout, and each print flushes so prompts appear
     * before input is awaited.
     */
    private BufferedReader  reader;
    private PrintWriter     writer;

    private String          name; 
    private Menu            main_menu;
    private Stack<Menu>     menu_stack;

    /**
     * Tokens typed by the user. They are matched case-insensitively by readMenuChoice.
     */
    private String          RETURN               = "R";
    private String          EXIT                 = "0";
    /**
     * Negative sentinels so they cannot collide with item numbers, which start at 1.
     */
    private final int       RETURN_VALUE         = -1;
    protected final int     EXIT_VALUE           = -2;
    
    private static final String COPYRIGHT_NOTICE = "Copyright (c) 2018. Sample Vendor Corp.";
    
    /**
     * Construct an AConsoleApp.
     */
    public AConsoleApp ()
    {
        this.reader  = new BufferedReader (new InputStreamReader (System.in));
        this.writer  = new PrintWriter    (System.out);
    }

    /**
     * Construct an AConsoleApp.
     * 
     * @param name  the Application name.
     */
    public AConsoleApp (String name)
    {
        this();
        Parameters.requireNonNull(name, "name");
        this.name = name;
    }
    
    /**
     * Construct an AConsoleApp.
     * 
     * @param name  the Application name.
     * @param main_menu  the main menu for this application.
     */
    public AConsoleApp (String name, Menu main_menu)
    {
        this (name);
        this.setMainMenu (main_menu);
    }
    
    /** 
     * Set the main menu object for this application
     * 
     * @param main_menu the main menu.
     */
    public void setMainMenu (Menu main_menu)
    {
        // Also resets the navigation stack. This must run before display(), or the stack is null
        // there.
        Parameters.requireNonNull(main_menu, "main_menu");
        this.main_menu = main_menu;
        this.menu_stack = new Stack<Menu>();
    }
    
    /**
     * Output a String.
     * @param str  the String to output.
     */
    public final void print (String str)
    {
        // Flushes so a prompt without a newline is visible before a blocking read.
        this.writer.print (str);
        this.writer.flush ();
    }

    /**
     * Output an empty line.
     */
    public final void println ()
    {
        this.println ("");
    }

    /**
     * Output a String and terminate the line.
     * @param str  the String to output.
     */
    public final void println (String str)
    {
        this.writer.println (str);
        this.writer.flush ();
    }

    /** 
     * Read a line of text.
     * @return a line of text.
     * @throws XConsoleAppIOException  if there was an IO error while reading the input
     */
    public final String readLine ()
    {
        String line = null;
        try
        {
            // Returns null at end of input. IOException is converted to an unchecked exception so
            // callers need no throws clause.
            line = this.reader.readLine ();
        }
        catch (IOException e)
        {
            throw new XConsoleAppIOException(e);
        }

        return line;
    }

    /**
     * Read a line of text.
     * @param prompt_str  a prompt string.
     * @return a line of text entered by the user.
     * @throws XConsoleAppIOException  if there was an IO error while reading the input
     */
    public final String readLine (String prompt_str)
    {
        String line = null;
        try
        {
            if (prompt_str != null)
                this.print ("\n" + prompt_str);

            line = this.reader.readLine ();
        }
        catch (IOException e)
        {
            throw new XConsoleAppIOException(e);
        }

        return line;
    }

    /** 
     * Display the main menu and start executing this AConsoleApp.
     */
    public final void display ()
    {
        this.printHeader();
        
        // check if there is at least one item in main_menu
        try
        {
            // An empty main menu is a programming error and is thrown as unchecked rather than
            // being reported here.
            if (this.main_menu.getMenuItems().size() == 0)                
                throw new XSoftwareFailure("Main menu does not contain any items.");
        } 
        catch (XConsoleAppException e)
        {
            this.println("Main menu cannot be constructed.");
            e.printStackTrace();
            return;
        }
        
        boolean exit = false;

        // push main menu as first menu item on stack
        this.menu_stack.push(this.main_menu);
        
        Menu current_menu = this.main_menu;
        
        while (!exit)
        {            
            List<AMenuItem> current_menu_items = null;
            boolean current_menu_valid = false;
            
            // construct current menu
            while (!current_menu_valid)
            {
                try
                {
                    current_menu_items = current_menu.getMenuItems();
                    current_menu_valid = true;
                }
                catch (XConsoleAppException e)
                {
                    e.printStackTrace();
                    
                    if (this.menu_stack.size() != 1)
                    {
                        // current (sub)menu cannot be constructed - display 'Option not available' 
                        // + return to parent menu item (the one on the top of stack list)
                        this.println("Option not available.");
                        
                        // remove invalid menu from top of stack
                        this.menu_stack.pop();
                        
                        // set parent menu as current menu
                        current_menu = this.menu_stack.peek();
                    }
                    else
                    { 
                        // current menu cannot be constructed is main menu - terminate                    
                        this.println("Main menu cannot be constructed.");
                        // The stack is emptied on every exit path so a later display() starts
                        // clean.
                        this.menu_stack.clear();   
                        return;
                    } 
                }
            }
        
            // Stays 0 when a menu has no items. None of the branches below act on 0, so the loop
            // just redisplays the parent.
            int input = 0;
        
            // check if current menu has any menu items - i.e. additional submenus
            if (current_menu_items.isEmpty())
            {
                this.println("There are no menu items to display.");   

                if (this.menu_stack.size() == 1)
                {
                    // main menu has no items - terminate
                    this.menu_stack.clear();
                    return;
                }

                // remove current item from stack - i.e. return to its parent
                this.menu_stack.pop();
                
                // reset current item to the parent item now on stack list
                current_menu = this.menu_stack.peek();                
            }
            else
            {
                this.displayMenuItems(current_menu.getMenuItemsHeader(), current_menu_items);
                this.print ("\nPlease select an option: ");
                input = this.readMenuChoice();    
            }
            
            if (input == RETURN_VALUE)
            {
                // user selected to return to his/her parent
                if (this.menu_stack.size() == 1) // at main menu
                    this.println("Option not available");
                else 
                {
                    // remove current item from stack - i.e. return to its parent
                    this.menu_stack.pop();
                    
                    // reset current item to the parent item now on stack list
                    current_menu = this.menu_stack.peek();  
                }
            }
            else if (input == EXIT_VALUE)
            {
                // user asked to exit
                exit = true;
                this.menu_stack.clear();                
            }
            else if (input > 0)
            {
                // adjust for array position
                int pos = input - 1;
                
                // Any number above the item count is rejected here. pos cannot be below 0 because
                // input is at least 1.
                if (pos < 0 || pos >= current_menu_items.size())
                {    
                    // input is out of range
                    this.println("Option not available.");
                }                    
                else
                {
                    AMenuItem menu_item = current_menu_items.get(pos);
                    
                    // A submenu is entered by pushing it. Other items run their callback and the
                    // same menu is shown again.
                    if (menu_item instanceof Menu)
                    {
                        // add the submenu to the menu stack
                        Menu sub_menu = (Menu)menu_item;
                        this.menu_stack.push(sub_menu);
    
                        // set submenu as current menu
                        current_menu = sub_menu;
                    }
                    else 
                    {
                        try
                        {
                            menu_item.itemSelected();
                        }
                        catch (XConsoleAppException e)
                        {
                            // A failing action is reported but does not end the application.
                            e.printStackTrace();
                            this.println("Option not available.");      
                        }  
                    }
                }
            }
            
            this.printSeparator();
        }
    }
    
    /**
     * Display the list of items to select.
     * 
     * @param menu_items_header the header of the following list of items.
     * @param menu_items the list of items.
     */
    private void displayMenuItems (String menu_items_header, List<AMenuItem> menu_items)
    {
        // Numbering starts at 1 to match the input - 1 adjustment in display().
        int i = 1;
        
        Parameters.requireNonNull(menu_items, "menu_items");
        
        if (menu_items_header == null)
            menu_items_header = "Available options:";
        
        this.println(menu_items_header);
        this.println();

        // construct options
        for (AMenuItem option: menu_items)
        {
            this.println(i++ + ". " + option.getTitle());
        }
    
        this.println();        
        // add RETURN option only if not at top level menu
        if (this.menu_stack.size() > 1)
            this.println(RETURN + ". Back");
        this.println(EXIT + ". Exit");
    }
    
    /**
     * Read a number representing the selected menu item
     * @return the selected menu option.
     */
    protected int readMenuChoice()
    {
        return this.readMenuChoice(true);
    }

    /**
     * Read a number representing the selected menu option. If the input is not a number then ask the selection again.
     * @param with_special_values whether the customer's input could contain RETURN or EXIT tokens besides a number.
     * @return the selected menu option.
     */
    protected int readMenuChoice(boolean with_special_values)
    {        
        String input;
        boolean success = false;
        int value = 0;
        while (!success)
        {
            try {
                input = readLine();
                // End of input is treated as an exit. Otherwise, without special values, the loop
                // reads again until a number arrives.
                if (input == null)
                    return EXIT_VALUE;
                if(with_special_values == false)
                {
                    value = Integer.parseInt(input);
                    success = true;
                } 
                else
                {
                    if (RETURN.equalsIgnoreCase(input))
                        return RETURN_VALUE;
                    if (EXIT.equalsIgnoreCase(input))
                        return EXIT_VALUE;
                    
                    // Negative numbers and 0 parse here as ordinary values. display() ignores
                    // those below 1.
                    value = Integer.parseInt(input);
                    success = true;
                }
            } catch (NumberFormatException e) {
                println("Integer input required");
                print ("\nPlease select an option: ");
            }
        }
        return value;    
    }
    
    /**
     * Read a line from the terminal until it's 'yes', 'y', 'no' or 'n'. 
     * 
     * @param prompt_str the prompt string. 
     * @return true if the provided input was 'yes' or 'y', false if it was 'no' or 'n'. 
     */
    protected boolean readYesNo (String prompt_str)
    {
        // Writes straight to System.out, not through the flushed writer, so output order relative
        // to print() depends on both streams.
        System.out.print(prompt_str);
        String input = readLine();
        // Repeats the prompt until one of four answers is given, case-insensitively. End of input
        // makes input null, and it is then answered as no.
        if (input == null)
            return false;
        while (!input.equalsIgnoreCase ("yes")
            && !input.equalsIgnoreCase ("y")
            && !input.equalsIgnoreCase ("no") 
            && !input.equalsIgnoreCase ("n"))
        {
            input = readLine(prompt_str);
            if (input == null)
                return false;
        }

        if (input.equalsIgnoreCase ("yes") 
        ||  input.equalsIgnoreCase ("y"))
            return true;
        
        return false;
    }

    /**
     * Prints the application name.
     */
    protected void printHeader()
    {
        println();
        println("=============================================================================");
        // A name-less app built with the no-argument constructor prints an empty line here.
        println(this.name == null ? "" : this.name);
        println();        
        println(COPYRIGHT_NOTICE);
        println("=============================================================================");
        println();        
    }

    /**
     * Prints a dashed line.
     */
    protected void printSeparator()
    {
        println();
        println("---------------------------------------------------------------------------");
        println(); 
    }
    
    /**
     * An item in a menu.
     */
    static public abstract class AMenuItem
    {
        /**
         * May be null. The constructor does not check it.
         */
        private String title;
        
        /**
         * @param title  the title of this menu item.
         */
        public AMenuItem (String title)
        {
            this.title = title;
        }
       
        /**
         * Get the title of this menu item.
         *
         * @return the title.
         */
        public String getTitle()
        {
            return this.title;
        }

        /**
        * A callback method that is called when this item has been selected.
        *
        * @throws XConsoleAppException  if the action triggered by the selection of this AMenuItem returned an error.
        */
        public void itemSelected () throws XConsoleAppException
        {       
        }
    }
    
    /**
     * A menu item that is used for navigating to a sub-menu.
     */
    static public class Menu extends AMenuItem
    {
        /**
         * Exactly one of menu_items and item_builder is set, depending on the constructor used.
         */
        private List<AMenuItem> menu_items;
        private String menu_items_header;
        private IMenuItemBuilder item_builder;
        
        /** 
         * Construct a Menu using list of AMenuItems objects.
         * @param title the title of this AMenuItem
         * @param menu_items_header the header to display above the menu items.
         * @param menu_items the list of AMenuItem objects which will be displayed.
         */
        public Menu (String title, String menu_items_header, List<AMenuItem> menu_items)
        {
            super(title);
            Parameters.requireNonNull(menu_items, "menu_items");
            this.menu_items = menu_items;
            this.menu_items_header = menu_items_header;
            this.item_builder = null;
        }
        
        /** 
         * Construct a Menu using a IMenuItemBuilder object. 
         * @param title the title of this AMenuItem
         * @param menu_items_header the header to display above the menu items.
         * @param item_builder the IMenuItemBuilder which will populate the menu.
         */
        public Menu (String title, String menu_items_header, IMenuItemBuilder item_builder)
        {
            super(title);
            Parameters.requireNonNull(item_builder, "item_builder");
            this.menu_items = null;
            this.menu_items_header = menu_items_header;
            this.item_builder = item_builder;
        }
        
        /** 
         * Get the header of the menu items
         * @return the header of the menu items.
         */
        public String getMenuItemsHeader() 
        {
            return this.menu_items_header;
        }
       
        /** 
         * Get the list of items in this menu.
         * 
         * @return the list of items in this menu. 
         * @throws XConsoleAppException  if the items could not be retrieved.
         */
        public List<AMenuItem> getMenuItems() throws XConsoleAppException
        {
            // A fixed list is returned as given. A builder is asked again on every call, so its
            // menus are rebuilt each time they are shown.
            if (this.menu_items != null)
                return this.menu_items;
            else if (this.item_builder != null)
                return this.item_builder.getMenuItems();
            
            return null;
        }
    }

    private static class XConsoleAppIOException extends RuntimeException
    {
        /**
         * Sole constructor.
         * @param e  exception cause.
         */
        public XConsoleAppIOException (IOException e)
        {
            super (e.getMessage(), e);
        }
    }

    /**
     * Exception thrown to indicate that a sub-menu could not be constructed.
     */
    static public class XConsoleAppException extends Exception
    {
        /**
         * Constructor
         * 
         * @param str  the reason.
         */
        public XConsoleAppException (String str)
        {
            super(str);
        }
        
        /**
         * Constructor
         * @param e  the exception which occurred.
         */
        public XConsoleAppException (Throwable e)
        {
            super(e);
        }
        
        /** 
         * Constructor
         * @param str  the reason.
         * @param e  the exception which caused the constructor to be called.
         */
        public XConsoleAppException (String str, Throwable e)
        {
            super(str, e);
        }
    }
    
    /**
     * An interface that is used for constructing a sub-menu for use in a Menu.
     */
    public static interface IMenuItemBuilder
    {
        /**
         * Get a list of AMenuItems.
         * 
         * @return a list of AMenuItems.
         * @throws XConsoleAppException  if the items could not be retrieved.
         */
        List<AMenuItem> getMenuItems() throws XConsoleAppException;
    }

}
