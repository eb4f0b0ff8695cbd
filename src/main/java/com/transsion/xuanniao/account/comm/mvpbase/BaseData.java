package com.transsion.xuanniao.account.comm.mvpbase;

import java.io.Serializable;

/**
 * A reply of the account server that carries no data the library reads.
 */
public class BaseData implements Serializable {
}
