/*
 * At workbench startup, registers six core object data models (account, event, party, physical
 * object, product and transaction) with the shared datamodel activator. Each registration gets
 * this plug-in's bundle, the same version number, a localized name from Messages and an icon path.
 */
package com.ibm.toolkit.datamodel.v103;

import com.ibm.toolkit.datacache.ui.CoreObjects;

import org.eclipse.ui.IStartup;
import org.osgi.framework.Bundle;

public class RegisterDataModels implements IStartup {

	public RegisterDataModels() {
	}

	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.ui.IStartup#earlyStartup()
	 */
	public void earlyStartup() {
		// Every registration below receives this one version value.
		int version = 1000300;
		Bundle dataModelBundle = Activator.getDefault().getBundle();
		com.ibm.toolkit.datamodel.Activator datamodelActivator = com.ibm.toolkit.datamodel.Activator.getDefault();	
		// The Messages fields are already filled here, because the first use of Messages runs its
		// static initializer.
		datamodelActivator.registerCoreObjectDataModel( dataModelBundle, version, CoreObjects.Types.ACCOUNT, Messages.account_datamodel_name, "resources/images/account.png" );
		datamodelActivator.registerCoreObjectDataModel( dataModelBundle, version, CoreObjects.Types.EVENT, Messages.event_datamodel_name, "resources/images/event.png" );
		datamodelActivator.registerCoreObjectDataModel( dataModelBundle, version, CoreObjects.Types.PARTY, Messages.party_datamodel_name, "resources/images/party.png" );
		datamodelActivator.registerCoreObjectDataModel( dataModelBundle, version, CoreObjects.Types.PHYSICAL_OBJECT, Messages.physical_object_datamodel_name, "resources/images/physicalObject.png" );
		datamodelActivator.registerCoreObjectDataModel( dataModelBundle, version, CoreObjects.Types.PRODUCT, Messages.product_datamodel_name, "resources/images/product.png" );
		datamodelActivator.registerCoreObjectDataModel( dataModelBundle, version, CoreObjects.Types.TRANSACTION, Messages.transaction_datamodel_name, "resources/images/transaction.png" );
	}

}
