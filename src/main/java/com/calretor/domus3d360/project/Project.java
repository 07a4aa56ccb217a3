package com.calretor.domus3d360.project;

/**
 * A project is identified by its id, keycode and variant.
 */
public interface Project {
    String getProject_id();

    String getKeycode();

    String getProjectVariantId();
}
