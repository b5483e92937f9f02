/*
 * Empty marker interface that declares no members.
 */
package com.dravera.ex.index.kline

interface IKChartTopData
