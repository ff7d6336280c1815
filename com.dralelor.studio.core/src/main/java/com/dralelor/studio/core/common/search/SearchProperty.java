package com.dralelor.studio.core.common.search;

/**
 * a search property bean for describing the
 * search property and it's presentation
 * before it's being converted into a swt control
 * 
 *
 */
public class SearchProperty
{
    
}
