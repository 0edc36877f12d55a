package com.cysatro.on_sho.classes;

/**
 * A profile choice for the consultation form's profile spinner. The form declares a list of
 * these but never fills or reads it, so the class has no members yet.
 */
public class ProfileSpinerTo {

}
