package com.prilevel.arsys.fbmidtier.servlet;

/**
 * This is a generic exception class for the QueryParser.
 */
public class QueryParserException
  extends Exception
{
  public QueryParserException()
  {
  }

  /**
   * Built by QueryParser.throwError with the error position and the whole query.
   */
  public QueryParserException(String description)
  {
    super(description);
  }
}
