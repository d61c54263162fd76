package com.dravemex.estimator.data;

/**
 * Project is a {@link Task}.
 */
public class Project extends Task {
}
