/*
 * Tree content for logical object fields. The model root yields its fields, and an array field
 * yields its contained fields. An object-reference field yields the children of the logical object
 * found by its qualified name in the logical object cache. Any other element yields null, meaning
 * no children. hasChildren simply calls getChildren, so every expansion check repeats the same
 * work, including the cache lookup.
 */
package com.ibm.toolkit.bo.editor.ui;

import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.toolkit.bo.data.AbstractLogicalObjectFieldBase;
import com.ibm.toolkit.bo.data.LogicalObjectArrayField;
import com.ibm.toolkit.bo.data.LogicalObjectField;
import com.ibm.toolkit.bo.data.LogicalObjectModel;
import com.ibm.toolkit.bo.data.LogicalObjectObjectReferenceField;
import com.ibm.toolkit.datacache.ui.DataCache;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class BusinessObjectFieldTreeContentProvider implements ITreeContentProvider {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example\n" + "\nPID 5725-P56\n" + "\n(C) Copyright Example Corp. 2013, 2016  All Rights Reserved\n"
			+ "\nUS Government Users Restricted Rights - Use, duplication or\n" + "disclosure restricted by GSA ADP Schedule Contract with\n" + "Example Corp.\n" + "\n";

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	/**
	 * The top-level elements are just the children of the input.
	 */
	@Override
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		// The result stays null for a null element, an unrecognised type, or a reference the cache
		// does not resolve.
		Object[] result = null;

		if (parentElement != null) {
			if (parentElement instanceof LogicalObjectModel) {

				List<AbstractLogicalObjectFieldBase> fields = ((LogicalObjectModel) parentElement).getFields();
				result = fields.toArray();

			} else if (parentElement instanceof LogicalObjectArrayField) {
				result = ((LogicalObjectArrayField) parentElement).containedFields.toArray();

			} else if (parentElement instanceof LogicalObjectObjectReferenceField) {
				// These children are cache MetadataElementPOJO objects, not field types, so asking
				// for their own children returns null.
				MetadataElementPOJO childLogicalObject = DataCache.getLogicalObjectCache().byQualifiedName(((LogicalObjectObjectReferenceField) parentElement).objectReferenceName);
				
				if (childLogicalObject != null) {
					Collection<MetadataElementPOJO> childFields = childLogicalObject.getChildren();
					result = childFields.toArray();
				}
	
			} 
		}

		return result;
	}

	@Override
	public Object getParent(Object element) {
		Object result = null;

		// Only LogicalObjectField reports a parent. Every other element, including cache elements,
		// returns null.
		if (element instanceof LogicalObjectField) {
			result = ((LogicalObjectField) element).parent;
		}
		
		return result;
	}

	@Override
	public boolean hasChildren(Object element) {
		Object[] children = getChildren(element);

		if (children != null && children.length > 0) {
			return true;
		}

		return false;
	}

}
