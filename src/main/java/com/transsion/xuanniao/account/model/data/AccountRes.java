/*
 * The signed-in account's record; AccountManager keeps it in its account field, and isLoggedIn
 * tests it for null.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class AccountRes implements Serializable {
    public String xuanniaoId;
}
