/*
 * Builds and keeps up to date the nodes of a Swing tree that shows modules, their slots, a
 * security world and attribute rows under each. Each node holds a type code, an attribute code and
 * one module, slot or world, and RefreshModuleTreeNode recomputes its display text from that
 * object. Container nodes create their children on their first refresh and afterwards only add or
 * remove children through the shared DefaultTreeModel, so the tree view receives change events. A
 * module node records the IDs of the slots it shows, and a slot node hands its ID back when it
 * removes itself. toString returns the computed text, which the tree shows as the row label.
 */
package com.solrilor.ksafe.ui;

import com.solrilor.km.marshall.NFKM_ModuleState;
import com.solrilor.km.marshall.NFKM_SlotState;
import com.solrilor.km.nfkm.Module;
import com.solrilor.km.nfkm.SecurityWorld;
import com.solrilor.km.nfkm.Slot;
import com.solrilor.nfast.NFException;
import com.solrilor.nfast.marshall.M_Cmd_Args_NewEnquiry;
import com.solrilor.nfast.marshall.M_Cmd_Reply_NewEnquiry;
import com.solrilor.nfast.marshall.M_Command;
import com.solrilor.nfast.marshall.M_EnqVer_Data_One;
import com.solrilor.nfast.marshall.M_EnquiryDataOne;
import com.solrilor.nfast.marshall.M_SlotID;
import com.solrilor.nfast.marshall.M_SlotType;

import java.text.DateFormat;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The class <code>ModuleTreeNode</code> is a node of the module tree.
 */

class ModuleTreeNode extends DefaultMutableTreeNode {
    /**
     * Node type codes, held in type and switched on by RefreshModuleTreeNode; MyTreeRenderer picks
     * icons by the module, world and slot kinds and by root position.
     */
    public static final int ROOT = 0;
    public static final int MODULE = 1;
    public static final int SLOT = 2;
    public static final int WORLD = 3;
    public static final int MODULEATTRIBUTE = 4;
    public static final int WORLDATTRIBUTE = 5;
    public static final int WORLDADVANCEDATTRIB = 6;
    public static final int MODULEADVANCEDATTRIB = 7;
    public static final int SLOTATTRIBUTE = 8;

    /**
     * Attribute codes for MODULEATTRIBUTE nodes, held in reference; the world and slot codes below
     * reuse the same numbers, so reference 1 means ESN, WORLDFIPS or CARDSETNAME depending on
     * whether type is MODULEATTRIBUTE, WORLDATTRIBUTE or SLOTATTRIBUTE.
     */
    public static final int NOP = 0;
    public static final int ESN = 1;
    public static final int SLOTS = 2;
    public static final int STATE = 3;
    public static final int FIPSAUTH = 4;
    public static final int ROCOMPATIBLE = 5;
    public static final int ROPERMITTED = 6;
    public static final int FIRMWARE = 7;
    public static final int HASRTC = 8;
    public static final int HASNVRAM = 9;

    /**
     * Attribute codes for WORLDATTRIBUTE nodes, read only when type is WORLDATTRIBUTE.
     */
    public static final int WORLDFIPS = 1;
    public static final int WORLDRECOVERY = 2;
    public static final int WORLDINIT = 3;
    public static final int WORLDPPRECOVERY = 4;
    public static final int WORLDRTCKEY = 5;
    public static final int WORLDNVRAMKEY = 6;
    public static final int WORLDSEEDEBUGKEY = 7;
    public static final int WORLDSEEDEBUGALWAYS = 8;
    public static final int WORLDFTOKEY = 9;
    /**
     * Attribute codes for SLOTATTRIBUTE nodes, read only when type is SLOTATTRIBUTE.
     */
    public static final int CARDSETNAME = 1;
    public static final int CREATIONDATE = 2;
    public static final int SHARENO = 3;
    /**
     * Kept by each module's node: its MODULE refresh sets it and the refresh of its FIPSAUTH child
     * clears it, and it decides whether that module's FIPS attribute node is inserted.
     */
    private boolean fips140World = false;

    /**
     * Set only by the constructors that take it; every refresh path that inserts or removes
     * children needs it, because insertNodeInto and removeNodeFromParent notify the model's
     * listeners while plain add does not.
     */
    private DefaultTreeModel model;
    /**
     * Label text, recomputed by each refresh and returned by toString.
     */
    private String display;
    private int type;
    /**
     * Which attribute an attribute node shows; the non-attribute constructors set it to NOP.
     */
    private int reference;
    /**
     * True until a container node has built its children; a slot node sets it back when it drops
     * its children, so they are rebuilt later.
     */
    private boolean newNode = true;

    private Slot slot;
    private Module module;
    private SecurityWorld world;
    /**
     * IDs of the slots that already have a child node here, so each slot gets a node only once
     * across refreshes; shrunk by removeSlotFromMemory.
     */
    private Vector slotMemory;

    /*
     * This method returns the display text for a given module state
     * 
     * @return string with the display text for the module state
     */
    private final String processModuleState(String state) {
        //label shown before the module state value
        String text = Keysafe.getString("Keysafe_ModuleTree_ModuleAttributeStateLabel");
        //get the string to prefix to the state value
        String s = Keysafe.getString("Keysafe_ModuleTree_ModuleAttributeStatePrefix");
        
        // The prefix is dropped for the three exact strings below and for any state ending in
        // "Mode", so "Failed" shows as label + "Failed" while any other state shows as label +
        // prefix + state.
        if (state.equals("Unititialised")) {
            s = "";
        }
        else if (state.equals("Unititialized")) {
            s = "";
        }
        else if (state.equals("Failed")) {
            s = "";
        }
        else if (state.endsWith("Mode")) {
            s = "";
        }
            
        return text + s + state;
    }

    /**
     * This method refreshes the contents of the node.
     */
    void RefreshModuleTreeNode() {
        // Each case sets display and, for container types, builds or trims children; every
        // constructor except the String ones calls this once, and calling it again reruns the text
        // and only those child-building steps that newNode still allows.
        switch (type) { // defining properties for each type of node
            case ROOT:
                break;
            case MODULE:
                display = Keysafe.getString("Keysafe_ModuleTree_ModuleLabel") + module.getID().value;

                // First refresh order: ESN and state rows, then the FIPS row if the world is
                // strict FIPS, then the slots, and last the advanced node.
                if (newNode) {
                    add(new ModuleTreeNode(module, MODULEATTRIBUTE, ESN));
                    add(new ModuleTreeNode(module, MODULEATTRIBUTE, STATE));

                    try {
                        fips140World = module.getSecurityWorld()
                                    .isStrictFips140();
                        // The FIPS authorisation attribute takes the model because that node may
                        // later remove itself.
                        if (fips140World)
                            add(new ModuleTreeNode(module, model,
                                    FIPSAUTH));
                    } catch (NFException e) {
                        ExceptionHandler.die(e);
                    }
                }
                else {
                    // Later refreshes add the FIPS row only when the world has become strict FIPS
                    // since; inserting at child count minus one puts it just before the advanced
                    // node, which the first refresh left as the last child.
                    try {
                        if (!fips140World
                                 && module.getSecurityWorld().isStrictFips140()) {
                            fips140World = true;
                            model.insertNodeInto(new ModuleTreeNode(
                                    module, model, FIPSAUTH),
                                    this, this.getChildCount()-1);
                        }
                    } catch (NFException e) {
                        ExceptionHandler.die(e);
                    }
                    
                }
                
                Slot[] slots = module.getSlots();
        
                for (int i = 0; i < slots.length; i++) {
                    // A slot gets a node only if its phystype is 2 or 5, its slot state is not 1
                    // and its ID is not yet in slotMemory, so refreshing again never duplicates a
                    // slot.
                    if ((slots[i].getData().phystype == 2L || slots[i].getData().phystype == 5L) && slots[i].getSlotState() != 1L && 
                            slotMemory.indexOf(slots[i].getID()) == -1) {
                        slotMemory.add(slots[i].getID());
                        // On the first refresh the advanced node is not added yet, so new slots go
                        // at the end; later they go before it, e.g. with children ESN, state and
                        // advanced, a new slot lands at index 2.
                        if (newNode) {
                            model.insertNodeInto(new ModuleTreeNode(slots[i], model), this, this.getChildCount());
                        }
                        else {
                            model.insertNodeInto(new ModuleTreeNode(slots[i], model), this, this.getChildCount()-1);
                        }
                    }
                }
                
                if (newNode) {
                    add(new ModuleTreeNode(module, MODULEADVANCEDATTRIB));
                }
               
                newNode = false; // second time it does nothing
                
                break;
            case SLOT:
                // A slot whose state becomes 1 removes itself, first clearing its ID from the
                // parent module's slotMemory so the module can add it again if it reappears; the
                // asserts require that parent and that the ID was recorded.
                if (slot.getSlotState() == 1L) {
                    ModuleTreeNode m = (ModuleTreeNode)this.getParent();
                    Assert.assertTrue( m != null);
                    Assert.assertTrue( m.removeSlotFromMemory(slot.getID()));
                    model.removeNodeFromParent(this);
                }

                // In any state but 5 the card set rows are dropped and newNode is reset, so the
                // next refresh in state 5 rebuilds them; in state 5 they are built once, in the
                // order name, share number, creation date.
                if (slot.getSlotState() != 5L) {
                    // getting rid of all the children
                    while (this.getChildCount() > 0) {
                        // Always takes child 0, since each removal shifts the remaining children
                        // down.
                        ModuleTreeNode r = (ModuleTreeNode)model.getChild(this, 0);
                        model.removeNodeFromParent(r);
                    }
                    newNode = true;
                } else {
                    if (newNode){
                        model.insertNodeInto(new ModuleTreeNode(slot, model, CARDSETNAME), this, this.getChildCount()); 
                        model.insertNodeInto(new ModuleTreeNode(slot, model, SHARENO), this, this.getChildCount()); 
                        model.insertNodeInto(new ModuleTreeNode(slot, model, CREATIONDATE), this, this.getChildCount()); 
                        newNode = false;
                    } 
                }
                
                // Phystype 5 labels the slot with its slot type name and every other phystype with
                // its slot state name, e.g. the slot label, then "3: ", then that name.
                if (slot.getData().phystype == 5L) {
                    display = Keysafe.getString("Keysafe_ModuleTree_ModuleSlotLabel")
                            + slot.getID().value + ": "
                            + M_SlotType.toString(slot.getData().phystype);
                } else {
                    display = Keysafe.getString("Keysafe_ModuleTree_ModuleSlotLabel")
                            + slot.getID().value + ": "
                            + NFKM_SlotState.toString(slot.getSlotState());
                    
                }             
                break;
            case WORLD:
                display = Keysafe.getString("Keysafe_ModuleTree_WorldLabel");
                // Built once: the WORLDINIT, WORLDFIPS, WORLDRECOVERY and WORLDPPRECOVERY rows,
                // then the advanced world node.
                if (newNode) {
                    add(new ModuleTreeNode(world, WORLDATTRIBUTE, WORLDINIT));
                    add(new ModuleTreeNode(world, WORLDATTRIBUTE, WORLDFIPS));
                    add(new ModuleTreeNode(world, WORLDATTRIBUTE, WORLDRECOVERY));
                    add(new ModuleTreeNode(world, WORLDATTRIBUTE,
                            WORLDPPRECOVERY));
                    add(new ModuleTreeNode(world, WORLDADVANCEDATTRIB));
                }
                newNode = false; // second time it does nothing
                break;
            case MODULEATTRIBUTE:
                switch (reference) {
                    case ESN:
                        display = Keysafe
                                .getString("Keysafe_ModuleTree_ModuleAttributeESNLabel")
                                + module.getESN();
                        break;
                    case STATE:
                        // The numeric state is turned into its name first, and processModuleState
                        // then decides whether the prefix is shown.
                        display = processModuleState(NFKM_ModuleState.toString(module.getData().state));
                        break;
                    case FIPSAUTH:
                        try {
                            // The flag is the module node's; while this node is being built it
                            // has no parent yet.
                            ModuleTreeNode m = (ModuleTreeNode)this.getParent();
                            if (m != null && m.fips140World) {
                                // The world is no longer strict FIPS, so the module's flag is
                                // cleared and this node removed. This needs model to be non-null,
                                // so the node must come from the model-taking constructor.
                                if (!module.getSecurityWorld().isStrictFips140()) {
                                    m.fips140World = false;
                                    model.removeNodeFromParent(this);
                                    
                                } else if (module.getSecurityWorld().getFipsLT(module) != null)
                                    display = Keysafe.getString("Keysafe_ModuleTree_ModuleAttributeFipsLoaded") + " Yes";
                                else
                                    display = Keysafe.getString("Keysafe_ModuleTree_ModuleAttributeFipsLoaded") + " No";
                            } else {
                                // With no parent yet or the module's flag clear, only the loaded
                                // status is shown: Yes when getFipsLT returns a value for this
                                // module, No when it returns null.
                                if (module.getSecurityWorld().getFipsLT(module) != null)
                                    display = Keysafe.getString("Keysafe_ModuleTree_ModuleAttributeFipsLoaded") + " Yes";
                                else
                                    display = Keysafe.getString("Keysafe_ModuleTree_ModuleAttributeFipsLoaded") + " No";
                            }
                        } catch (Exception e) {
                            ExceptionHandler.die(e);
                        }

                        break;
                    case ROCOMPATIBLE:
                        display = Keysafe
                                .getString("Keysafe_ModuleTree_ModuleAttributeROCompatibleLabel")
                                + boolean2string(module.hasShareACL());
                        break;
                    case ROPERMITTED:
                        display = Keysafe
                                .getString("Keysafe_ModuleTree_ModuleAttributeROPermittedLabel")
                                + boolean2string(module.hasShareTarget());
                        break;
                    case HASRTC:
                        // Each flag row tests one bit of e4flags, e.g. a value of 0x60 shows yes
                        // for both RTC and NVRAM, and 0x20 shows yes only for RTC.
                        display = Keysafe
                                .getString("Keysafe_ModuleTree_ModuleAttributeRTCLabel")
                                + boolean2string((module.getData().e4flags.value & 0x20L) == 0x20L);
                        break;
                    case HASNVRAM:
                        display = Keysafe
                                .getString("Keysafe_ModuleTree_ModuleAttributeNVRAMLabel")
                                + boolean2string((module.getData().e4flags.value & 0x40L) == 0x40L);
                        break;
                    case FIRMWARE:
                        // Sends an enquiry to the module on every refresh of this row; state 3
                        // picks the monitor version label and other states the firmware label,
                        // both followed by the same version text.
                        String version = getFirmwareVersion();
                        if(module.getData().state == 3L)
                            display = Keysafe.getString("Keysafe_ModuleTree_ModuleAttributeMonitorVersionLabel")
                                    + version;
                        else
                            display = Keysafe
                                    .getString("Keysafe_ModuleTree_ModuleAttributeFirmwareVersionLabel")
                                    + version;
                        break;

                    default:
                        // An unknown code leaves a fixed marker as the label and prints it, and
                        // the refresh still completes.
                        display = "Invalid Tree Module Attribute";
                        System.out.println(display);
                        break;
                }
                break;
            case WORLDADVANCEDATTRIB:
                display = Keysafe.getString("Keysafe_ModuleTree_WorldAdvancedLabel");

                // Built once, WORLDRTCKEY through WORLDFTOKEY in code order.
                if (newNode) {
                    add(new ModuleTreeNode(world, WORLDATTRIBUTE, WORLDRTCKEY));
                    add(new ModuleTreeNode(world, WORLDATTRIBUTE, WORLDNVRAMKEY));
                    add(new ModuleTreeNode(world, WORLDATTRIBUTE, WORLDSEEDEBUGKEY));
                    add(new ModuleTreeNode(world, WORLDATTRIBUTE, WORLDSEEDEBUGALWAYS));
                    add(new ModuleTreeNode(world, WORLDATTRIBUTE, WORLDFTOKEY));
                }
                newNode = false; // second time it does nothing
                break;
            case MODULEADVANCEDATTRIB:
                display = Keysafe.getString("Keysafe_ModuleTree_ModuleAdvancedLabel");

                // Built once: the firmware, RTC, NVRAM, ROCOMPATIBLE and ROPERMITTED rows. This
                // node is the module's last child, so the module's later inserts land before it.
                if (newNode) {
                    add(new ModuleTreeNode(module, MODULEATTRIBUTE, FIRMWARE));
                    add(new ModuleTreeNode(module, MODULEATTRIBUTE, HASRTC));
                    add(new ModuleTreeNode(module, MODULEATTRIBUTE, HASNVRAM));
                    add(new ModuleTreeNode(module, MODULEATTRIBUTE, ROCOMPATIBLE));
                    add(new ModuleTreeNode(module, MODULEATTRIBUTE, ROPERMITTED));
                }
                newNode = false; // second time it does nothing
                break;
             case WORLDATTRIBUTE:
                switch (reference) {
                 // Each world row calls one query on the world; if it throws, ExceptionHandler.die
                 // gets the exception and the assignment to display does not happen.
                 case WORLDFIPS:
                     try {
                         // The FIPS row uses the FIPS-specific texts; every other world row uses
                         // boolean2string.
                         display = Keysafe.getString("Keysafe_ModuleTree_WorldAttributeFIPSLabel")
                                 + fipsboolean2string(world.isStrictFips140());
                     } catch (Exception e) {
                         ExceptionHandler.die(e);
                     }
                     break;
                 case WORLDRECOVERY:
                     try {
                         display = Keysafe
                                    .getString("Keysafe_ModuleTree_WorldAttributeKeyRecoveryLabel")
                                    + boolean2string(world.isRecoveryEnabled());
                     } catch (Exception e) {
                         ExceptionHandler.die(e);
                     }
                     break;
                 case WORLDINIT:
                     try {
                        display = Keysafe
                                    .getString("Keysafe_ModuleTree_WorldAttributeInitialisedLabel")
                                    + boolean2string(world.isInitialised());
                     } catch (Exception e) {
                         ExceptionHandler.die(e);
                     }
                     break; 
                 case WORLDPPRECOVERY:
                     try {
                        display = Keysafe
                                    .getString("Keysafe_ModuleTree_WorldAttributePINRecoveryLabel")
                                    + boolean2string(world.isPPRecoveryEnabled());
                     } catch (Exception e) {
                         ExceptionHandler.die(e);
                     }
                     break; 
                case WORLDRTCKEY:
                    try {
                       display = Keysafe
                                   .getString("Keysafe_ModuleTree_WorldAttributeRTCKeyLabel")
                                   + boolean2string(world.hasRTCKey());
                    } catch (Exception e) {
                        ExceptionHandler.die(e);
                    }
                    break;  
                case WORLDNVRAMKEY:
                    try {
                      display = Keysafe
                                  .getString("Keysafe_ModuleTree_WorldAttributeNVRAMKeyLabel")
                                  + boolean2string(world.hasNVRamKey());
                    } catch (Exception e) {
                        ExceptionHandler.die(e);
                    }
                    break;
                 case WORLDSEEDEBUGKEY:
                     try {
                       display = Keysafe
                                 .getString("Keysafe_ModuleTree_WorldAttributeSEEDebugKeyLabel")
                                 + boolean2string(world.hasSEEDebugKey());
                     } catch (Exception e) {
                         ExceptionHandler.die(e);
                     }
                     break;
                case WORLDSEEDEBUGALWAYS:
                    try {
                      display = Keysafe
                                .getString("Keysafe_ModuleTree_WorldAttributeSEEDebugSeeAlwaysLabel")
                                + boolean2string(world.allowsSeeDebugAlways());
                    } catch (Exception e) {
                        ExceptionHandler.die(e);
                    }
                    break;
                case WORLDFTOKEY:
                    try {
                      display = Keysafe
                                .getString("Keysafe_ModuleTree_WorldAttributeFTOKeyLabel")
                                + boolean2string(world.hasFTOKey());
                    } catch (Exception e) {
                        ExceptionHandler.die(e);
                    }
                    break;
                 default:
                     display = "Invalid Tree World Attribute";
                     System.out.println(display);
                     break;
                }
                break;
            case SLOTATTRIBUTE:  
                switch (reference) {
                 case CARDSETNAME:
                     // Card set name and creation date are read from the slot's card set; SLOT
                     // nodes create these rows only while the slot state is 5.
                     display = Keysafe.getString(
                     "Keysafe_ModuleTree_SlotAttributeCardNameLabel") + 
                     slot.getCardSet().getName();
                     break;
                 case SHARENO:
                     display = Keysafe.getString(
                     "Keysafe_ModuleTree_SlotAttributeShareNoLabel") + 
                     slot.getData().shareno.value;
                     break;
                 case CREATIONDATE:
                     display = Keysafe.getString(
                     "Keysafe_ModuleTree_SlotAttributeCreationDateLabel") + 
                     DateFormat.getDateTimeInstance().
                         format(slot.getCardSet().getCreationDate());
                     break;
                 default:
                     display = "Invalid Tree Slot Attribute";
                     System.out.println(display);
                     break;
                }
                break;
            default:
                display = "Invalid Tree Node";
                System.out.println(display);
                break;
        }
    }

    /**
     * Used with isModule and isSlot by MyTreeRenderer to choose each row's icon.
     */
    boolean isWorld() {
        if (type == WORLD)
            return true;
        return false;
    }

    boolean isModule() {
        if (type == MODULE)
            return true;
        return false;
    }

    boolean isSlot() {
        if (type == SLOT)
            return true;
        return false;
    }

    SecurityWorld getWorld() {
        return world;
    }

    Module getModule() {
        return module;
    }

    Slot getSlot() {
        return slot;
    }

    /**
     * @param isTrue the boolean from where we have to create the string
     * @return The string value for the isTrue argument - 
     * either 'Yes'/'True' or 'No'/'False'
     */
    String boolean2string(boolean isTrue) {
        if (isTrue)
            return Keysafe.getString("Keysafe_ModuleTree_TrueMap");
        else
            return Keysafe.getString("Keysafe_ModuleTree_FalseMap");
    }

    /**
     * @param isFips the boolean from where we have to create the string
     * @return The string value for the isFips argument, using the
     * FIPS specific texts
     */
    String fipsboolean2string(boolean isFips) {
        if (isFips)
            return Keysafe.getString("Keysafe_ModuleTree_FIPSTrueMap");
        else
            return Keysafe.getString("Keysafe_ModuleTree_FIPSFalseMap");
    }

    /**
     * Returns true only if the ID was present, and Vector.removeElement drops only its first
     * match. Called by a child SLOT node; it reads slotMemory, which only the module constructor
     * that takes a model creates.
     */
    boolean removeSlotFromMemory(M_SlotID s) {
        return slotMemory.removeElement(s);
    }
    
    /**
     * The JTree default renderer takes the row label from toString; the result is null if neither
     * a constructor nor a refresh has set display.
     */
    public String toString() {
        return display;
    }

    /**
     * Builds a NewEnquiry command for this module asking for enquiry version 1 and reads the reply
     * data as version-one data, so that cast must match the version asked for. The result is
     * major.minor.patch, e.g. 12, 60 and 3 give "12.60.3".
     */
    String getFirmwareVersion() {
        int enquiryVersion = 1;
        //Create new Enquiry command
        M_Command command = new M_Command();
        command.args = new M_Cmd_Args_NewEnquiry(0L, enquiryVersion, module.getID());
        command.cmd = 53L;
        String version;
        
        try {
            //Do Transaction.
            M_Cmd_Reply_NewEnquiry reply = 
                    (M_Cmd_Reply_NewEnquiry)
                    (Utilities.transactChecked(
                        command,Keysafe.getWorld().getConnection())).reply;
            
            M_EnquiryDataOne hfv = ((M_EnqVer_Data_One)reply.data).one;
            
            version = hfv.releasemajor.value + "." +
                    hfv.releaseminor.value + "." + 
                    hfv.releasepatch.value;
        } catch(NFException n) {
            // Unable to find the firmware version of this module id
            version = "Unknown";
        }
        
        // An NFException from the transaction gives "Unknown"; other exceptions, such as a
        // ClassCastException from a reply of another type, are not caught here.
        return version;
    }
    
    /**
     * Constructor for nodes that describe a module
     * @param o the module
     * @param type type of the node
     * @param reference the attribute shown by the node
     */
    ModuleTreeNode(Module o, int type, int reference) {
        // Sets its fields before refreshing, so the node has its label from the start; it sets no
        // model, so the node types built with it must not need one on their first refresh.
        this.type = type;
        module = o;
        this.reference = reference;

        // refreshing the text of the node
        RefreshModuleTreeNode();
    }

    /**
     * Used for MODULEADVANCEDATTRIB nodes, whose children are added with plain add and need no
     * model.
     */
    ModuleTreeNode(Module o, int type) {
        this.type = type;
        module = o;
        reference = NOP;

        // refreshing the text of the node
        RefreshModuleTreeNode();
    }

    /**
     * Used for WORLDATTRIBUTE rows, whose refresh only queries the world.
     */
    ModuleTreeNode(SecurityWorld o, int type, int reference) {
        this.type = type;
        world = o;
        this.reference = reference;

        // refreshing the text of the node
        RefreshModuleTreeNode();
    }

    /**
     * Used for WORLDADVANCEDATTRIB nodes, whose children are added with plain add.
     */
    ModuleTreeNode(SecurityWorld o, int type) {
        this.type = type;
        world = o;
        reference = NOP;

        // refreshing the text of the node
        RefreshModuleTreeNode();
    }

    /**
     * SLOT nodes need the model because their refresh inserts and removes children and may remove
     * the node itself.
     */
    ModuleTreeNode(Slot s, DefaultTreeModel m) {
        type = SLOT;
        slot = s;
        model = m;
        reference = NOP;
        
        RefreshModuleTreeNode();
    }

    /**
     * Builds a slot attribute row whose reference is CARDSETNAME, SHARENO or CREATIONDATE.
     */
    ModuleTreeNode(Slot s, DefaultTreeModel m, int reference) {
        type = SLOTATTRIBUTE;
        slot = s;
        model = m;
        this.reference = reference;
 
        RefreshModuleTreeNode();
    }
    
    /**
     * Sets the text directly and skips the refresh, so the node keeps this text; a refresh of a
     * ROOT node changes nothing in any case.
     */
    ModuleTreeNode(String s, int type, int reference) {
        display = s;
        this.type = type;
        this.reference = reference;
     }
    
    /**
     * Constructor for generic node
     * @param s char string that will be displayed
     * @param type type of the node
     */
    ModuleTreeNode(String s, int type) {
        this(s, type, NOP);
    }

    /**
     * slotMemory is created before the refresh call because that first refresh already records
     * slots in it.
     */
    ModuleTreeNode(Module o, DefaultTreeModel m) {
        type = MODULE;
        module = o;
        model = m;
        reference = NOP;
        slotMemory = new Vector();

        // refreshing the text of the node
        RefreshModuleTreeNode();
    }

    /**
     * Used for the FIPSAUTH row, which may later remove itself through this model.
     */
    ModuleTreeNode(Module o, DefaultTreeModel m, int reference) {
        type = MODULEATTRIBUTE;
        module = o;
        model = m;
        this.reference = reference;
        // refreshing the text of the node
        RefreshModuleTreeNode();
    }

    /**
     * World node built with a model; its first refresh builds its rows.
     */
    ModuleTreeNode(SecurityWorld o, DefaultTreeModel m) {
        type = WORLD;
        world = o;
        model = m;
        reference = NOP;

        // refreshing the text of the node
        RefreshModuleTreeNode();
    }

}
