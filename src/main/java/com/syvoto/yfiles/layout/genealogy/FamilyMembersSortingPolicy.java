/*
 * Enumerates how the members of a family are ordered by sex.
 */
package com.syvoto.yfiles.layout.genealogy;

/**
 * An enum defining the order of the male and female members of a family in a family tree.
 */
public enum FamilyMembersSortingPolicy
{
  /**
   * The members keep their order.
   */
  NO_SORTING,
  /**
   * Males are placed before females where the layout is free to choose the order.
   */
  MALE_FIRST,
  /**
   * Females are placed before males where the layout is free to choose the order.
   */
  FEMALE_FIRST,
  /**
   * Males are always placed before females.
   */
  MALE_ALWAYS_FIRST,
  /**
   * Females are always placed before males.
   */
  FEMALE_ALWAYS_FIRST
}
