/*
 * Response bean that adds a list of sub-accounts to the fields inherited from ResponseJson; the
 * list stays null until it is set.
 */
package com.ralmenix.communitystaff.model.bean;

import com.ralmenix.communitystaff.uums.response.ResponseJson;
import java.util.List;

public class MultiSubAccounts extends ResponseJson {
    private List<SubAccount> list;

    public List<SubAccount> getList() {
        return list;
    }

    public void setList(List<SubAccount> list) {
        this.list = list;
    }
}
