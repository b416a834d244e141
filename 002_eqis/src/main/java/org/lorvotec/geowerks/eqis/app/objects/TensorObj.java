/*
 * Tensor object type, ID 501, folder "tensors". Objects built from metadata take the singleton's
 * ID, folder and icon.
 */
package org.lorvotec.geowerks.eqis.app.objects;

import org.jdom.Element;

/**
 * Tensors.
 */
public class TensorObj extends AbstractEqisObject {

	private static final TensorObj instance = new TensorObj();

	private TensorObj() {
		super(501, "Tensors", "tensors", DEFAULT_ICON);
	}

	public TensorObj(Element metadata) {
		super(instance, metadata);
	}

	public static TensorObj getInstance() {
		return instance;
	}

}
