package com.renlenix.model;

import java.io.Serializable;

/**
 * A picked contact as handed back in an intent: the fields of database.ContactData that the
 * picker returns, read from the contacts table.
 */
public class Contact implements Serializable {
    private static final long serialVersionUID = 1L;

    public String sbCode;
    public String name;
    public String lastName;
    public String gender;
    public String profilePicMD5;
}
