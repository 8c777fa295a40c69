/*
 * Lists organizations, each with its function codes and a flag saying whether each function is
 * enabled.
 */
package com.zalmeto.crm.ui.user.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.List;

public class FunctionListEntity extends CRMBaseEntity {

    public List<Org> orgList;

    public class Org {
        public String orgId;
        public String orgName;
        public List<Function> functionList;
    }

    public class Function {
        public String functionCode;
        /**
         * This is a Boolean wrapper, so an unset value is null, which is distinct from false.
         */
        public Boolean enableInd;
    }

}
