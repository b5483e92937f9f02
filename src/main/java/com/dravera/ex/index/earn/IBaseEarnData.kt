/*
 * Declares an empty marker interface with no members for earn data.
 */
package com.dravera.ex.index.earn

interface IBaseEarnData
