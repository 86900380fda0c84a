/*
 * Turns a category definition into the ordered list of SODAItem entries shown for one answer
 * variable. The list is built once, on the first call to getItems, size or getFilteredItems. Items
 * excluded by an optional filter variable are dropped and also cleared from the variable's current
 * answer. Then the run of non-anchored items after any leading anchored ones is shuffled, rotated
 * or sorted by label, according to the display order. getFilteredItems narrows the built list for
 * lookup modes, and the find methods search it.
 */
package com.jaltalor.soda.client;

import com.jaltalor.soda.common.GeneralConstants;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.project.Category;
import com.jaltalor.soda.common.project.CategoryItem;
import com.jaltalor.soda.common.project.VariableDefinition;
import com.jaltalor.soda.common.response.RankVariable;
import com.jaltalor.soda.common.response.SetVariable;
import com.jaltalor.soda.common.response.Variable;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class SODACategory extends ClientContextAware {

    private Category m_category = null;
    private SODAVar m_var = null;

    /**
     * Built lazily and then reused; null means not built yet.
     */
    private Vector m_items = null;           // Vector<SODAItem>

    /**
     * Set only while building, so hasExclusive reports false before the first build.
     */
    private boolean m_hasExclusive = false;

    public SODACategory(ClientContext context, Category category, SODAVar var) {
        super(context);
        m_category = category;
        m_var = var;
    }

    public SODAVar getVar() {
        return m_var;
    }

    /**
     * Types 5 and 6 are read as set and rank copies so that filtered items can be removed and the
     * copies written back below. Other types leave both null.
     */
    private void buildItems() throws IOException {
        SetVariable setVar = null;
        RankVariable rankVar = null;
        switch (m_var.getType()) {
          case 5: setVar = m_var.asSetVariable();  break;    // set variable
          case 6: rankVar = m_var.asRankVariable();  break;  // rank variable
          default: break;
        }

        m_hasExclusive = false;

        // Process any filters
        Variable filterVar = null;
        SetVariable filterSetVar = null;
        RankVariable filterRankVar = null;
        // A filter VID of 0 means no filter. Otherwise the filter variable is looked up at the
        // engine's current variable index and treated by its type as a set, rank or plain
        // variable.
        int filterVID = getVar().getVariableRef().getCategoryFilterVID();
        int filterType = 0;
        Enumeration items = m_category.getCategoryItems();
        // Assigned before the filter lookup, so if that lookup throws, later calls find a non-null
        // list and do not rebuild.
        m_items = new Vector();
        m_items.ensureCapacity(m_category.getNumCategoryItems());
        if (filterVID != 0) {
            VariableDefinition filterVarDef = getClientContext().getClientEngine().getProjectVariables().getVariableDefinition(filterVID);
            filterVar = getClientContext().getClientEngine().getVariables().getVariable(filterVarDef, getClientContext().getClientEngine().getVarIndex());
            if (filterVar.getType() == 5) {
                filterSetVar = filterVar.asSetVariable();
            }
            else if (filterVar.getType() == 6) {
                filterRankVar = filterVar.asRankVariable();
            }
            filterType = getVar().getVariableRef().getCategoryFilterType();
        }

        while (items.hasMoreElements()) {
            SODAItem item = new SODAItem(getClientContext(), (CategoryItem) items.nextElement());
            boolean filtered = false;

            // The overload follows the filter's type: a set filter checks membership, a rank
            // filter checks ranking, and anything else compares its int value.
            if (filterVID != 0) {
                switch (filterVar.getType()) {
                  case 5: filtered = isItemFiltered(filterSetVar, item.getValue(), filterType); break;
                  case 6: filtered = isItemFiltered(filterRankVar, item.getValue(), filterType); break;
                  default: filtered = isItemFiltered(filterVar, item.getValue(), filterType);
                }
            }

            // A filtered item also leaves the answer: a type 4 value equal to it becomes missing,
            // a set excludes it, and a rank unranks it.
            if (filtered) {
                switch (m_var.getType()) {
                  case 4:  // Remove current response if same as filtered
                      if (m_var.asInt() == item.getValue()) {
                          m_var.setMissing(GeneralConstants.MISSING_FILTERED);
                      }
                      break;
                  case 5: setVar.exclude(item.getValue()); break;
                  case 6: rankVar.unRank(item.getValue()); break;
                  default: break;
                }
            }
            else {
                // Not filtered
                item.getLabel();
                // Only kept items set the exclusive flag, so an exclusive item that was filtered
                // out does not count.
                m_items.addElement(item);
                if (item.isExclusive()) {
                    m_hasExclusive = true;
                }
            }
        }

        // Write back the variable after filtered items were removed from it
        if (filterVID != 0) {
            // Type 4 needs no write-back because setMissing already changed the variable.
            switch (m_var.getType()) {
              case 5: m_var.setValue(setVar, true); break;
              case 6: m_var.setValue(rankVar, true); break;
              default: break;
            }
        }

        // Compute the range of non-anchored items following the leading anchored ones
        int startIndex = 0;
        int endIndex = -1;
        boolean starting = true;
        final int size = m_items.size();
        for (int i = 0; i < size; i++) {
            SODAItem item = (SODAItem)m_items.elementAt(i);
            if (starting && item.isAnchored()) {
                    startIndex++;
            }
            else if (!starting && item.isAnchored()) {
                break;
            }
            else if (starting && !item.isAnchored()) {
                    starting = false;
            }
            endIndex++;
        }

        // next only reorder the non-anchored items
        int orderType = getVar().getVariableRef().getDisplayOrder();
        // Orders 1 and 2 are random and rotate. A seed variable with a non-zero ID that holds type
        // 4 or type 1 replaces the computed seed, and a type 1 value is truncated to int.
        if (orderType == 1 || orderType == 2) {   // random or rotate
            int seedVID = getVar().getVariableRef().getDisplayOrderVariableID();
            Variable seedVar = null;
            if (seedVID != 0) {
                VariableDefinition seedVarDef = getClientContext().getClientEngine().getProjectVariables().getVariableDefinition(seedVID);
                seedVar = getClientContext().getClientEngine().getVariables().getVariable(seedVarDef, getClientContext().getClientEngine().getVarIndex());
            }
            if (orderType == 1) {
                // Product of client ID, variable ID, variable index and the device certificate's
                // hash, in int arithmetic that wraps on overflow. The same inputs give randomize
                // the same seed on every build.
                int seed = getClientContext().getClientEngine().getResponse().getClientID() * getVar().getVariableID() *
                            getClientContext().getClientEngine().getVarIndex() * getClientContext().getClientDevice().getDeviceCertificate().hashCode();
                if (seedVar != null && seedVar.getType() == 4) {
                    seed = seedVar.asInt();
                }
                else if (seedVar != null && seedVar.getType() == 1) {
                    seed = (int) seedVar.asDouble();
                }
                GeneralUtils.randomize(m_items, seed, startIndex, endIndex);
            }
            else if (orderType == 2) {
                // The rotation seed leaves out the variable ID and index, so unless a seed
                // variable overrides it, it depends only on client and device.
                int seed = getClientContext().getClientEngine().getResponse().getClientID() * getClientContext().getClientDevice().getDeviceCertificate().hashCode();
                if (seedVar != null && seedVar.getType() == 4) {
                    seed = seedVar.asInt();
                }
                else if (seedVar != null && seedVar.getType() == 1) {
                    seed = (int) seedVar.asDouble();
                }
                GeneralUtils.rotate(m_items, seed, startIndex, endIndex);
            }
        }
        else if (orderType == 3 || orderType == 4 || orderType == 5) {   // sorted by label
            // Orders 3, 4 and 5 all sort the reorderable range by lowercased label.
            GeneralUtils.quicksort(m_items, new SODAItemLabelComparator(), startIndex, endIndex);
        }

    }


     public boolean hasExclusive() {
         return m_hasExclusive;
     }
	
	 /**
	  * The first call runs the build; the enumeration walks the cached list.
	  */
	 public Enumeration getItems() throws IOException{
	     if (m_items == null) {
	         buildItems();
	     }
	     return m_items.elements();
	 }

    public int size() throws IOException {
        if (m_items == null) {
            buildItems();
        }
        return m_items.size();
    }

    /**
	 * Returns type Enumeration<SODAItem>. Never returns null. The set of
	 * category items filtered depends on the currently selected response and
	 * the input lookup.
     * @param lookup - if not null (for search order) or defined (for alpha div)
	 */
	public Enumeration getFilteredItems(String lookup) throws IOException {
        if (m_items == null) {
            buildItems();
        }

        // The current answer is read once: an int for type 4, or set and rank copies for types 5
        // and 6. value stays -1 for other types.
        SetVariable  setVar = null;
        RankVariable rankVar = null;
        int value = -1;
        switch (m_var.getType()) {
            case 4: value = m_var.asInt(); break;
            case 5: setVar = m_var.asSetVariable();  break;
            case 6: rankVar = m_var.asRankVariable(); break;
            default: break;
        }

        if (lookup != null) {
            // Lowercased to match the lowercased labels below, so matching ignores case.
            lookup = lookup.toLowerCase();
        }

        Vector filteredItems = new Vector();
        Enumeration iter = m_items.elements();
        while (iter.hasMoreElements()) {
            SODAItem item = (SODAItem) iter.nextElement();
            // Every built item gets display index -1 here, whether it is returned or not.
            item.setIndex(-1);           // Reset the display index

			// Check if item is already selected
            boolean selected = false;
            switch (m_var.getType()) {
              case 4: if (value == item.getValue()) selected = true; else selected = false; break;
              case 5: selected = setVar.selected(item.getValue()); break;
              case 6: if (rankVar.getRank(item.getValue()) > 0) selected = true; else selected = false; break;
              default: break;
            }

            // Selected items are returned whatever the lookup, so the current answer stays listed.
            if (selected) {
                filteredItems.addElement(item);
            }
            else {  // Not selected, so check if it is in the filter results

               // Unselected items appear only for display order 4 (label starts with the lookup)
               // or 5 (label contains it), and never when lookup is null. Lookup "Ap" matches
               // "Apple" in both modes but "Grape" only in mode 5. Under other orders only
               // selected items come back.
               if (m_var.getVariableRef().getDisplayOrder() == 4) {
                   if (lookup != null && item.getLabel().toLowerCase().startsWith(lookup)) {
                       filteredItems.addElement(item);
                   }
               } else if (m_var.getVariableRef().getDisplayOrder() == 5) {
                   if (lookup != null && item.getLabel().toLowerCase().indexOf(lookup) >= 0) {
                       filteredItems.addElement(item);
                   }
               }
            }
        }

        return filteredItems.elements();
	}


    /**
     * Return an item with a given value.
     * @param value
     * @return the first item with the value
     * @throws IllegalArgumentException if no item has the value
     * @throws IOException
     */
    public SODAItem findItemByValue(int value) throws IllegalArgumentException, IOException {

        // Searches the built list, so a value dropped by the category filter throws here.
        Enumeration items = getItems();
        while (items.hasMoreElements()) {
            SODAItem item = (SODAItem) items.nextElement();
            if (item.getValue() == value) {
                return item;
            }
        }
        throw new IllegalArgumentException(value + " value does not exist int category");
    }

    /**
     * Return an item with a given display index.
     * @param index
     * @return the first item with the index
     * @throws IllegalArgumentException if no item has the index
     * @throws IOException
     */
    public SODAItem findItemByIndex(int index) throws IllegalArgumentException, IOException {

        // Compares display indexes, which getFilteredItems sets to -1 on every built item.
        Enumeration items = getItems();
        while (items.hasMoreElements()) {
            SODAItem item = (SODAItem) items.nextElement();
            if (item.getIndex() == index) {
                return item;
            }
        }
        throw new IllegalArgumentException("Item with index " + index + " does not exist in category");
    }

     /**
     * Filter check for a set variable: with filterType 0 items not selected
     * are filtered, with filterType 1 selected items are filtered.
     */
     private boolean isItemFiltered(SetVariable setVar, int value, int filterType) {
        return ((filterType == 0 && !setVar.selected(value)) || (filterType == 1 && setVar.selected(value)));
     }

    /**
     * Filter check for a rank variable: with filterType 0 unranked items
     * are filtered, with filterType 1 ranked items are filtered.
     */
    private boolean isItemFiltered(RankVariable rankVar, int value, int filterType) {
        return ((filterType == 0 && rankVar.getRank(value) == 0) || (filterType == 1 && rankVar.getRank(value) > 0));
    }

    /**
     * Returns true if the integer variable does not equal value when
     * filterType is 0, or equals value when filterType is 1.
     */
    private boolean isItemFiltered(Variable var, int value, int filterType) {
        // In all three overloads, a filterType other than 0 or 1 filters nothing.
        return ((filterType == 0 && var.asInt() != value) || (filterType == 1 && var.asInt() == value));
    }

    /**
     * Orders items ascending by order value, using the sign of the difference.
     */
    private static class SODAItemOrderComparator implements GeneralUtils.Comparator {

		public int compare(Object x, Object y) {
			SODAItem item1 = (SODAItem)x;
			SODAItem item2 = (SODAItem)y;
			return item1.getOrder() - item2.getOrder();
		}
	}

    private static class SODAItemLabelComparator implements GeneralUtils.Comparator {

        public int compare(Object x, Object y) {
			SODAItem item1 = (SODAItem)x;
			SODAItem item2 = (SODAItem)y;
			// Both labels are lowercased and then compared with String.compareTo, which compares
			// by character code.
			return item1.getLabel().toLowerCase().compareTo(item2.getLabel().toLowerCase());
		}
	}
}
