package com.solrilor.ksafe.ui;

import com.solrilor.km.nfkm.CardSet;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/** This is the scrolling table. It has one column per field of the object type to be shown, and
 * sorts on clicking on the column header. It keeps track of which row is selected, and colours
 * the selected row. */

public abstract class ScrollingTable extends JScrollPane {
	/** Table Model holds the data objects to display.  It does not display the table. */
	private MyTableModel mModel=null;
	/** Table displays the table model as a grid in a scrolling pane */
	private JTable mTable=null;
	/** Used by sorting algorithm */
	final private static int ASCENDING=0x1,DESCENDING=9;

	/** Subclasses must override this method to return the text shown for an object in a column */
	abstract protected String getObjectValue(Object _obj,int column);

	/** Removes the selected object from the table and returns it **/
	public Object removeSelectedObject() {
		// A row must be selected, because getRealRow maps the display row through mOrder.
		int oldDisp = getSelectedRow();
		int oldReal = getRealRow();
		int oldCount = getRowCount();
		// Removing the last displayed row moves the selection up one row. Otherwise the row that
		// slides into the same position is selected. With 5 rows, removing row 4 selects row 3,
		// and removing row 2 selects the new row 2.
		int newDisp = (oldDisp==oldCount-1) ? oldDisp-1:oldDisp;
		// The Vector given to the constructor is the one that loses the element.
		Object result = mModel.removeRealObject(oldReal);
		// Removing the only row leaves newDisp at -1, so nothing is selected.
		if (oldCount > 1) { // table will be left not empty
			mTable.setRowSelectionInterval(newDisp,newDisp);
		} 
		return result;
	}

	/** Returns the number of rows in the table */
	public int getRowCount() {
		return mModel.getRowCount();
	}

	/** Selects a row in the table **/
	public void selectRow(int row) {
		mTable.setRowSelectionInterval(row,row);
	}
	
	/** Convenience method returns index of selected row in the _table_, or -1
	 *  if no row is selected. Note that the table may be sorted, so this
	 *  may differ from the row in the model.
	 */
	public int getSelectedRow() { return getDispRow(); }

	/** Convenience method returns the selected Object from the _Table(Model)_,
	 *  or null if no row is selected. Note that the table may be sorted, so the
	 *  displayed row is mapped to the model row first.
	 */
	public Object getSelectedObject() { 
		if (getDispRow() < 0) return null;
		return mModel.getDispObject(getDispRow());
	 }
	
	/** Returns the selected row according to the display (mapping from the 
	 *  model through the order that's sorted by the user, and generally 
	 *  different to the model row */ 
	private final int  getDispRow() {  return mTable.getSelectedRow();   }
	/** Returns the selected row corresponding to an index in the model */  
	private final int getRealRow() { return mModel.mapDispToReal(getDispRow()); }
	/** And we want a way of adding and removing listeners externally */
	public void addSelectionListener(ListSelectionListener l)
	  { mTable.getSelectionModel().addListSelectionListener(l); }

	public ScrollingTable(String[] _head,int _colWidths[],Vector _data) { 
		this.mModel = new MyTableModel(this,_head,_data);
		this.mTable = new JTable(mModel);
		
		//Build a new listener for when the header is clicked.This will
		//sort the data in the table.
		MySortListener listener = 
			new MySortListener(mTable,mModel);
		mTable.getTableHeader().addMouseListener(listener);
		//Make the table look nicer
		mTable.setBackground(Color.white);
		mTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mTable.setCellSelectionEnabled(false);
		mTable.setPreferredScrollableViewportSize(Constant.DimScrollingTable);

		// AbstractTableModel reports Object as the class of every column, so the renderer registered
		// for Object colours every cell.
		mTable.setDefaultRenderer(Object.class,new ColoringRenderer());

		//Set preferred column widths using values in constructor
		for(int i=0;i<_colWidths.length;i++) {
			TableColumn column = mTable.getColumnModel().getColumn(i);
			int width = _colWidths[i];
			column.setPreferredWidth(width);
		}
		setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		setBackground(Color.white);
		setViewportView(mTable);
	
	} 

	private class MySortListener implements MouseListener {
		private JTable mTable = null;
		private MyTableModel mModel = null;
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}
		public void mousePressed(MouseEvent e) {}
		public void mouseReleased(MouseEvent e) {}
		public void mouseClicked(MouseEvent e) {
			int CC=e.getClickCount();
			if (CC>=1) {
				int x=e.getX();
				TableColumnModel colModel = mTable.getColumnModel();
				int columnIndex = colModel.getColumnIndexAtX(x);
				// Columns can be dragged into another order, so the view index is converted to the
				// model index before sorting.
				int modelIndex = mTable.convertColumnIndexToModel(columnIndex);
				int currentRow = mTable.getSelectedRow();
				// -1 when no row is selected
				int realRowBefore = (currentRow < 0) ? -1 : mModel.mapDispToReal(currentRow);
				mModel.sort(modelIndex);
				//After change the table data, refresh. This clears the selection, so it is set after.
				mModel.fireTableDataChanged();
				if (realRowBefore >= 0)
					selectRow(mModel.mapRealToDisp(realRowBefore));
			} 
		} 
		public MySortListener(JTable _table,MyTableModel _model) {
			mTable = _table;
			mModel = _model;
		}
	}

	//Be careful of mapping between sort order and model rows
	//That is the whole purpose of these internal classes
	private static class MyTableModel extends AbstractTableModel {
		private String[] mHead=null;
		private Vector mData=null;
		//Model can hold an order, which is the order in which elements
		//appear on the screen. E.g., in display row 0, corresponds
		//to, in the model, row number mOrder[0]
		private int[] mOrder=null;
		private int mSortDirection=ASCENDING;
		private int mSortColumn=0;
		public int getRowCount() { return mData.size(); }
		public int getColumnCount() { return mHead.length;}
		public String getColumnName(int columnIndex) { return mHead[columnIndex]; }
		/**
		 * _elem is a model index. mOrder is left one entry too long, which makes the next mapping
		 * rebuild and re-sort it.
		 */
		private final Object removeRealObject(int _elem) {
			Object result = mData.remove(_elem);
			fireTableDataChanged();
			return result;
		}
		private final Object getRealObject(int _elem) {
			return mData.elementAt(_elem);
		}
		private final Object getDispObject(int _elem) {
			return mData.elementAt(mapDispToReal(_elem));
		}
		/**
		 * Staleness is detected only by a change in row count. A rebuild re-sorts with the
		 * remembered column and direction.
		 */
		private final void validate() { // invalid if the UI row order (mOrder) is not the correct length
			if (!(mData.size() == mOrder.length))
				sort(mSortDirection,mSortColumn);
		}
		public int mapDispToReal(int _r) {
			validate();
			return mOrder[_r];
		}
		public int mapRealToDisp(int _real) {
			validate();
			//More inefficient than it needs to be
			for(int i=0;i<mOrder.length;i++) {
				if (mOrder[i]==_real) return i;
			}
			// A model row not found in mOrder maps to display row 0.
			return 0;
		}
		public Object getValueAt(int row,int col) {
			validate();
			return scrollingTable.getObjectValue(mData.elementAt(mapDispToReal(row)),col);
		}
		
		/* Version used by header listener. Decides which direction sort:
		 * sort in increasing order by default, then change direction on each subsequent click
		 * on the same column
		 */
		private final void sort(int _column) {
			// A second click on the same column flips the direction, and a new column starts
			// ascending. The constructor sorts column 0 ascending, so the first click on column 0
			// sorts descending.
			if (_column == mSortColumn)
				mSortDirection = (mSortDirection == ASCENDING) ? DESCENDING : ASCENDING;
			else {
				mSortDirection = ASCENDING;
				mSortColumn = _column;
			}
			sort(mSortDirection,mSortColumn);
		}
		//The nitty-gritty work of the sort method
		private final void sort(int _direction,int _col) {
			mSortDirection = _direction;
			mSortColumn = _col;

			// The order must be built before the loop below, because getValueAt calls validate,
			// which reads mOrder.length. A rebuild resets to identity, so only a change in row
			// count discards the previous order.
			if (mOrder==null || mData.size() != mOrder.length) { 
				mOrder = new int[mData.size()];
				for (int i = 0; i < mOrder.length; i++) {
					mOrder[i] = i;
				}
			}
			// This is an exchange sort over display positions. getValueAt reads through mOrder, so
			// each swap changes what later comparisons see. Ascending on "b","a","c" swaps at u=0
			// to give order {1,0,2}, which displays a, b, c. The comparison is String.compareTo,
			// so "B" sorts before "a", and getObjectValue must not return null while sorting.
			for(int u=0;u<mOrder.length;u++) {
				for(int v=u+1;v<mOrder.length;v++) {
					//u and v are display positions, mapped to model rows through mOrder
					String U=(String)getValueAt(u,mSortColumn);
					String V=(String)getValueAt(v,mSortColumn);
					if (_direction==ASCENDING) {
						if (U.compareTo(V)>0) {
							int temp = mOrder[u];
							mOrder[u] = mOrder[v];
							mOrder[v] = temp;
						}
					} else {
						if (U.compareTo(V)<0) {
							int temp = mOrder[u];
							mOrder[u] = mOrder[v];
							mOrder[v] = temp;
						}
					}
				} 
			}
		}

		
		private final void debug(String _msg) {
			System.out.println("VV "+_msg);
			System.out.println("VVVVVVVVVVVVVVVVVVVVVVVVVVVV");
			for (int i=0;i<mData.size();i++) {
				if (mData.elementAt(i) instanceof CardSet) {
					CardSet k = (CardSet)mData.elementAt(i);
					System.out.println("     Real="+i+" Disp="+mapRealToDisp(i) 
						+ " Name="+k.getName());
				}
			}
		}

		public MyTableModel(ScrollingTable outer,String[] _head,Vector _data) {
			// This is assigned before sorting because getValueAt reaches the outer table through
			// this field.
			scrollingTable=outer;
			mHead=null;mData=null;mOrder=null;
			mSortDirection=ASCENDING;mSortColumn=0;
			this.mHead = _head;
			this.mData = _data;
			// getObjectValue is first called here, while the ScrollingTable constructor is still
			// running. A subclass implementation therefore cannot rely on fields that its own
			// constructor assigns.
			sort(ASCENDING,0);
		}
		private final ScrollingTable scrollingTable;
		
	} //end MyTableModel

	
	static class ColoringRenderer
		extends DefaultTableCellRenderer
	{
		public Component getTableCellRendererComponent(
				JTable _table,Object _value,
				boolean _isSelected,boolean _hasFocus,
				int _row,int _col)
		{
			Component component = super.getTableCellRendererComponent(_table,_value,_isSelected,_hasFocus,_row,_col);  
			boolean selected = false;
			
			// The highlight comes from the table's row selection, so every cell of a selected row
			// gets the selection colours.
			int selectedRows[] = _table.getSelectedRows();
			for(int selRow=0;selected==false && selRow<selectedRows.length;selRow++) {
				if (_row==selectedRows[selRow]) selected=true;
			} 
			
			// One renderer component is reused for every cell, so both branches set colours;
			// otherwise the previous cell's colours would carry over. The component is made opaque
			// afterwards so the background is painted.
			if (selected) {
				component.setForeground(_table.getSelectionForeground());
				component.setBackground(_table.getSelectionBackground());
			} else {
            	component.setForeground(_table.getForeground());
            	component.setBackground(_table.getBackground());
			}
			((JComponent)component).setOpaque(true);
			return component;
		}
	} // end ColoringRenderer
	
} // end of class
