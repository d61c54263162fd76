package com.dravemex.estimator.utils;

import com.google.gson.Gson;

/**
 * Turns model objects into text: their fields as JSON.
 */
public class Convertor
{
    public static String toString(Object object)
    {
        return new Gson().toJson(object);
    }
}
