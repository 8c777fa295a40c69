/*
 * Declares an adapter class that has no members or behaviour.
 */
package com.zalmeto.crm.ui.hospital.adapter;

public class CRMCareproviderDetailAdapter {

}
