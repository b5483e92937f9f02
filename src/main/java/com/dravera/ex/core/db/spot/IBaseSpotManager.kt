/*
 * Declares an interface with no members, so implementers inherit nothing from it.
 */
package com.dravera.ex.core.db.spot

interface IBaseSpotManager
