/*
 * Holds the access rights and minimum app version, both fixed at construction.
 */
package com.fenlevan.scorpionapp.data.models

class Config(val accessRights: List<Permission>, val minAppVersion: Double)
