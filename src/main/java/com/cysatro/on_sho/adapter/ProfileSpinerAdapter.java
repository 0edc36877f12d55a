package com.cysatro.on_sho.adapter;

/**
 * Placeholder for a spinner adapter of profiles. MoshavereFragmentSecond only declares a field of
 * this type and never assigns it, so nothing is needed here; MedicalSpinerAdapter is the pattern
 * to follow if a profile spinner is added.
 */
public class ProfileSpinerAdapter {
}
