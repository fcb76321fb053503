/*
 * Enumerates six fixed constants, PHONE through REQUIRED, with no fields or behaviour.
 */
package com.aldaro.pbx.cc.common.provisioning;

public enum ProvisioningCfgfileType {
	PHONE,
	LINE,
	BLF,
	SPEEDDIAL,
	INPUT,
	REQUIRED
}
