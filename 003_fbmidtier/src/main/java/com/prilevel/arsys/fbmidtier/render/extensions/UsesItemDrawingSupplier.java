package com.prilevel.arsys.fbmidtier.render.extensions;

/**
 * Interface for objects that use an ItemDrawingSupplier.
 * 
 */
public interface UsesItemDrawingSupplier {

	/**
	 * Sets the ItemDrawingSupplier for use by this object.
	 * 
	 * @param idSupplier  the ItemDrawingSupplier.
	 */
    public void setItemDrawingSupplier(ItemDrawingSupplier idSupplier);	
    
}
