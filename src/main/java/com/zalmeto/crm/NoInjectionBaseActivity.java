/*
 * Activity base whose subclasses report isInjectable as false, opting out of injection.
 */
package com.zalmeto.crm;

public abstract class NoInjectionBaseActivity extends BaseActivity {

    @Override
    public boolean isInjectable() {
        return false;
    }
}
