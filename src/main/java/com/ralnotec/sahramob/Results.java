/*
 * Plain data holder shared by both result screens: GenResults fills the session, term, class and
 * summary fields, IndiResults fills the subject score fields, and the other fields stay null.
 */
package com.ralnotec.sahramob;

public class Results {
    public String StudentId;
    public String SessionId;
    public String SessionName;
    public String TermId;
    public String TermName;
    public String SchoolCategoryId;
    public String ClassId;
    public String ClassName;
    public String SchoolId;
    public String avg;
    public String grade;
    public String cgpa;
    public String oof;
    public String position;
    public String remark;
    public String Score;
    public String Subject;
    public String min_score;
    public String max_score;
}
