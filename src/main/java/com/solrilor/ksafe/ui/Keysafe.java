/*
 * Starts the application and holds its process-wide state: locale, message bundle, security world,
 * command callback, icons, colour and the main window. main runs in a fixed order: choose the
 * locale and load messages, redirect output to a log file, set the look and feel and icons,
 * connect to the security world, then build, activate and show the window. Other classes read this
 * state through the static getters and write to the log through log.
 */
package com.solrilor.ksafe.ui;

import com.solrilor.km.nfkm.SecurityWorld;
import com.solrilor.km.nfkm.nfkmUtils;
import com.solrilor.ksafe.Autoversion;
import com.solrilor.nfast.NFException;
import com.solrilor.nfast.connect.NFConnection;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class Keysafe
{
    private static Locale currentLocale;

    private static ResourceBundle messages;

    private static KeySafeInterface gui;
    private static SecurityWorld world;

    private static WorldCommandCallback globalWorldCommandCallback;

    private static ImageIcon solriLorIcon;
    private static ImageIcon solriLorBrandIcon;
    
    private static Color solriLorBlue;

    public static void main(String[] args) 
    {
        // Set up locale and messages.
        String language;
        String country;
        // Exactly two arguments are read as language and country; any other count, including none,
        // falls back to en_US.
        if (args.length != 2) 
        {
            language = "en";
            country = "US";
        } 
        else 
        {
            language = args[0];
            country = args[1];
        }

        currentLocale = new Locale(language, country);

        // If the bundle cannot be loaded, messages stays null and getString returns keys
        // unchanged.
        try 
        {
            messages = ResourceBundle.getBundle("com/solrilor/ksafe/resources/i18n", currentLocale);
        }
        catch (RuntimeException e)
        {
            log(e);
        }

        // Config log files
        try 
        {
            // Both standard streams are appended to keysafe.log under the log directory of
            // nfkmUtils.nFastHome(), so later log calls and stack traces go to that file; if
            // opening it fails, output stays on the console.
            PrintStream ps = new PrintStream(new FileOutputStream( nfkmUtils.nFastHome() + File.separator + "log" + File.separator + "keysafe.log", true));
            System.setOut(ps);
            System.setErr(ps);
        } 
        catch (Exception e) { log(getString("Keysafe_Logfile_Error")); }

        log("KeySafe (version " + Autoversion.versionString() + ") started");

        // Set swing theme, icons and local variables
        try 
        {
            // A failure leaves the default look and feel in place.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } 
        catch (Exception e) {}
        
        // Resource paths come from the message bundle; a missing image leaves its icon null.
        URL imageURL = ClassLoader.getSystemResource(getString("Keysafe_MainLogoIcon"));
        if(imageURL!=null)
            solriLorIcon = new ImageIcon(imageURL);

        imageURL = ClassLoader.getSystemResource(getString("Keysafe_MainBrandIcon"));
        if(imageURL!=null)
            solriLorBrandIcon = new ImageIcon(imageURL);

        solriLorBlue = new Color(34,78,129);

        // Initialise the security world
        new ExceptionHandler();
        globalWorldCommandCallback = new WorldCommandCallback();
        
        try 
        {
            world = new SecurityWorld(new NFConnection(0), globalWorldCommandCallback);
        }
        catch (Exception e) 
        {
            e.printStackTrace();
            // The window does not exist yet, so getGUI() returns null and the dialog has no parent
            // frame.
            JOptionPane.showMessageDialog(getGUI(), 
                    getString("Keysafe_Dialog_NoSecurityWorldBody"), 
                    getString("Keysafe_Dialog_NoSecurityWorldTitle"), 
                    JOptionPane.ERROR_MESSAGE);

            ExceptionHandler.dieQuietly(e);
        }

        // Built after the world connection attempt, because enableButtons below reads the world's
        // initialised state; activate puts the introduction panel in place before the frame is
        // shown.
        gui = new KeySafeInterface();
        new ExceptionHandler(gui);
        gui.activate();
        gui.enableButtons();
        gui.setVisible(true);
    }

    /**
     * A missing key is logged and the key itself is returned, e.g. getString("Keysafe_Title")
     * yields "Keysafe_Title" when the bundle lacks it or was never loaded.
     */
    public static String getString(String name) 
    {
        if (messages != null) 
        {
            try 
            {
                return messages.getString(name);
            } 
            catch (RuntimeException e) 
            {
                log(e);
                return name;
            }
        } 
        else 
        {
            return name;
        }
    }
    public static KeySafeInterface getGUI()
    {
        return gui;
    }
    public static ImageIcon getnCipherBrandIcon()
    {
        return solriLorBrandIcon;
    }
    public static ImageIcon getnCipherIcon()
    {
        return solriLorIcon;
    }   
    public static Color getnCipherBlue()
    {
        return solriLorBlue;
    }
    public static WorldCommandCallback getWorldCommandCallback()
    {
        return globalWorldCommandCallback;
    }
    /**
     * Calls update on the world before returning it, so callers see current state;
     * getNonUpdatedWorld skips that refresh.
     */
    public static SecurityWorld getWorld() throws NFException
    {
        world.update();
        return world;
    }
    public static SecurityWorld getNonUpdatedWorld() throws NFException
    {
        return world;
    }
    public static void log(String message)
    {
        System.out.println(DateFormat.getDateTimeInstance().format(new Date()) + ": " + message);
    }
    /**
     * The message line goes to standard output and the trace to standard error, which share the
     * log file once main has redirected them.
     */
    public static void log(Throwable t)
    {
        System.out.println(DateFormat.getDateTimeInstance().format(new Date()) + ": " + t.toString());
        log("Non-fatal Exception - Stack trace follows");
        t.printStackTrace();
    }
    /**
     * Logs before System.exit because nothing after the exit call runs.
     */
    public static void exit(int x) 
    {
        log("KeySafe exit");
        System.exit(x);
    }
}
