/*
 * Plain data holder for one child, filled by GetWards from its reply.
 */
package com.ralnotec.sahramob;

public class Wards {
    public String StudentId;
    public String Name;
    public String Image;
    public String Current_Class;
}
