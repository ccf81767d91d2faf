package com.talnodex.ttec.model;

import java.io.Serializable;

/**
 * 收货地址实体类
 */
public class Address implements Serializable{

}
