package com.prilevel.arsys.fbmidtier.servlet;

import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.RelationalOperationInfo;
import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.fbmidtier.util.Keywords;
import com.prilevel.arsys.plugincontainer.LocaleService;

import java.text.DecimalFormatSymbols;

/**
 *
 * QueryParser parses the the qualification query and builds and
 * QualiferInfo for it.
 */
class QueryParser
{

   private String                      m_query;                     // Query String
   private int                         m_curPos;                    // Current position in query string
   /**
    * getNextToken only sets this and never moves m_curPos. A token counts as consumed when a
    * caller copies this value into m_curPos, so a token can be peeked and left in place.
    */
   private int                         m_nextToken;                 // position in query string for next token
   /**
    * Raised on '(' and lowered on ')'. Reaching the end of the query while this is nonzero is an
    * error.
    */
   private int                         m_numParens;                 // number of open parentheses
   private Value                       m_curValue;                  // Value object for current token
   /**
    * Taken from the default locale on each getQualifier call and used only to scan numbers.
    */
   private char                        m_decimalPoint;              // Decimal point separator used in numeric values
                         
   private ARServerUser                m_user;                      // current user object
   private LocaleService       		  mLocaleService;

   // Constants
   private static final String         PARSE_OP_LIKE        = "LIKE";    // LIKE operator
   private static final String         PARSE_OP_OR          = "OR";      // OR operator
   private static final String         PARSE_OP_AND         = "AND";     // AND operator
   private static final String         PARSE_OP_NOT         = "NOT";     // NOT operator
   private static final String         PARSE_OP_OR2         = "||";      // OR Operator 2
   private static final String         PARSE_OP_AND2        = "&&";      // AND operator 2

   // Token constants
   private static final int            TOKEN_EOL            = 0;         // end of line
   private static final int            TOKEN_LEFT_PAREN     = 1;         // left parentheses
   private static final int            TOKEN_RIGHT_PAREN    = 2;         // right parentheses
   private static final int            TOKEN_EQUALS         = 3;         // equality operator
   private static final int            TOKEN_NOT_EQUAL      = 4;         // inequality operator
   private static final int            TOKEN_LESS_THAN      = 5;         // less than operator
   private static final int            TOKEN_LESS_THAN_OR_EQUAL = 6;     // less than or equal to operator
   private static final int            TOKEN_GREATER_THAN          = 7;  // great than operator
   private static final int            TOKEN_GREATER_THAN_OR_EQUAL = 8;  // great than or equal operator
   private static final int            TOKEN_LIKE                  = 9;  // LIKE operator
   private static final int            TOKEN_ADD                   = 10; // ADD operator
   private static final int            TOKEN_SUBTRACT              = 11; // SUBTRACT operator
   private static final int            TOKEN_MULTIPLY              = 12; // MULTIPLY operator
   private static final int            TOKEN_DIVIDE                = 13; // DIVIDE operator
   private static final int            TOKEN_MODULO                = 14; // MODULO operator
   private static final int            TOKEN_AND                   = 15; // AND operator
   private static final int            TOKEN_OR                    = 16; // OR operator
   private static final int            TOKEN_NOT                   = 17; // NOT (!) operator
   private static final int            TOKEN_NULL                  = 18; // NULL operator
   private static final int            TOKEN_NUMBER                = 19; // Number operand
   private static final int            TOKEN_CHARACTER             = 20; // Character operand
   private static final int            TOKEN_FIELD                 = 21; // Field operand
   private static final int            TOKEN_FIELD_ASSIGN          = 22; // Field assignment operand
   private static final int            TOKEN_PROCESS_OR_KEYWORD_OR_FIELD = 23; // Process or Keyword or Field operand
   private static final int            TOKEN_FUNCTION              = 24; // Function operand
   private static final int            TOKEN_COMMA                 = 25; // COMMA operator

   private QueryParser()
   {
      this.m_query = new String();
   }
   
   
   /**
    * Constructor
    *
    * @param frc           request context object
    * @param query         qualification query
    */
   protected QueryParser (FBRequestContext frc, String query )
   {
	  // The locale service and user are kept only for resolving $keyword$ tokens.
	  mLocaleService = frc.getPluginContext().getLocaleService();
      this.m_query = query; 
      this.m_user = frc.getUserContext();
   }


   /**
    * This method set the query
    *
    * @param query qualification query string
    */
   void setQuery( String query )
   {
      this.m_query = new String( query );
   }


   /**
    * This method returns the query
    *
    * @return query string
    */
   String getQuery()
   {
      return m_query;
   }


   /**
    * This method parses the query string and returns a QualifierInfo object
    * representing the entire qualification.
    *
    * @return QualifierInfo - object representing the qualification query string
    * @exception QueryParserException thrown when something goes wrong
    */
   QualifierInfo getQualifier() throws QueryParserException
   {
      QualifierInfo qualifier;
      
      // Resetting the cursor and paren count lets one parser be reused after setQuery.
      this.m_curPos = 0;
      this.m_numParens = 0;
      
      // We want to find out what the decimal point is in the current locale,
      // Java will handle it if it is not a period, but we need to be acurate in some things.
      DecimalFormatSymbols dfs = new DecimalFormatSymbols();
      m_decimalPoint = dfs.getDecimalSeparator();

      // An empty or blank query gives null here rather than an error.
      qualifier = parseConditions( QualifierInfo.AR_COND_OP_NONE ); // no enclosing condition operation

      return qualifier;
   }


   /**
    * This method is used to throw an error.
    * Throws a QueryParserException with the string encapulated in a more descriptive message string.
    * 
    * @param err   a string  
    * @exception QueryParserException thrown when something goes wrong
    */
   private void throwError( String err ) throws QueryParserException 
   {
      // Always throws. The message carries the current cursor position and the whole query.
      String s = "Invalid qualifier. " + " Error at position " + m_curPos + " in " + m_query + " " + err;
      
      QueryParserException e = new QueryParserException( s );
      throw e;
   }


   /**
    * This method loads a quoted string.  A quoted string is a field or function
    * enclosed in either double quotes or single quotes.
    *
    * @return String object, or null if no ending quote was found.
    */
   private String loadQuotedString()
   {
      String s, quoteChar;
      int index;
      
      // m_curPos is on the opening quote and m_nextToken is one past it, so the search finds the
      // next quote of the same kind. A quote cannot be escaped inside the string. For 'Status' at
      // position 0, this returns Status and leaves m_nextToken on the closing quote at 7.
      quoteChar = m_query.substring( m_curPos, m_curPos + 1 );
      index = m_query.indexOf( quoteChar, m_nextToken );
      
      // With no closing quote the rest of the query is skipped and null is returned.
      if( index == -1 )
      {
         m_nextToken = m_query.length();
         return null;
      }
      
      m_nextToken = index;
      s = m_query.substring( m_curPos + 1, index );
      return s;
   }


   /**
    * This method parses a keyword.  A keyword starts with a dollar sign ($).
    *
    * @return String object, or null if no ending dollar sign was found.
    */
   private String parseKeyword()
   {
      String    s;
      int endIndex;
      int startIndex;

      // Searches from one past the opening $, so $USER$ at position 0 finds the closing $ at 5 and
      // yields USER. A lone trailing $ returns null here, before charAt below is reached.
      if( (endIndex = m_query.indexOf( "$", m_nextToken )) == -1 )
      {
         m_nextToken = m_query.length();
         return null;
      }
      
      // A backslash right after the opening $ is dropped, so $\USER$ also yields USER.
      if( m_query.charAt( m_curPos + 1 ) == '\\' )
         startIndex = m_curPos + 2;
      else
         startIndex = m_curPos + 1;
      
      // Left on the closing $; getNextToken steps past it.
      m_nextToken = endIndex;
      s = m_query.substring( startIndex, endIndex );

      return s;
   }


   /**
    * This method parses an operand and returns an ArithmeticOrRelationalOperand object.
    *
    * @return ArithmeticOrRelationalOperand object
    * @throws QueryParserException
    */
   private ArithmeticOrRelationalOperand parseOperand() throws QueryParserException
   {
      ArithmeticOrRelationalOperand operand = null;

      // Only a number, a double-quoted string, a single-quoted field or a resolved keyword is an
      // operand. The token is consumed only when it is accepted.
      int  token = getNextToken();

      switch( token )
      {
         case TOKEN_NUMBER:
         case TOKEN_CHARACTER:
         case TOKEN_FIELD:
            operand  = new ArithmeticOrRelationalOperand( m_curValue );
            m_curPos = m_nextToken;
            break;

         default:
            throwError("Unexpected token");
            operand = null;
            break;
      }

      return operand;
   }


   /**
    * This method parses a qualification term and return the term as a RelationalOperationInfo object.
    *
    * @return RelationalOperationInfo object, or null on error.
    * @throws QueryParserException
    */
   private RelationalOperationInfo parseTerm() throws QueryParserException
   {
      RelationalOperationInfo       relOp = null;
      ArithmeticOrRelationalOperand leftOperand, rightOperand;
      int relOpType = 0;

      if( (leftOperand = parseOperand()) == null )
         return null;

      // A term is exactly operand, operator, operand. The codes set below are the operation codes
      // handed to RelationalOperationInfo and do not follow the token constant order.
      int token = getNextToken();

      switch( token )
      {
         case TOKEN_EQUALS:
            relOpType = 1; // equal
            break;

         case TOKEN_NOT_EQUAL:
            relOpType = 6; // not equal
            break;

         case TOKEN_LESS_THAN:
            relOpType = 4; // less
            break;

         case TOKEN_LESS_THAN_OR_EQUAL:
            relOpType = 5; // less or equal
            break;

         case TOKEN_GREATER_THAN:
            relOpType = 2; // greater
            break;

         case TOKEN_GREATER_THAN_OR_EQUAL:
            relOpType = 3; // greater or equal
            break;

         case TOKEN_LIKE:
            relOpType = 7; // like
            break;

         default:
            throwError("Invalid or no operation.");
            m_nextToken = m_curPos;
            return null;
      }
      
      // The operator is consumed only after it has been recognized.
      m_curPos = m_nextToken;
      
      if( (rightOperand = parseOperand()) == null )
         return null;

      relOp = new RelationalOperationInfo( relOpType, leftOperand, rightOperand );
      return relOp;
   }


   /**
    * This method parses a set of conditional qualification queries.
    *
    * @param curCondOp current conditional operation (0 none, 1 AND, 2 OR, 3 NOT)
    * @return QualifierInfo qualification query
    * @throws QueryParserException
    */
   private QualifierInfo parseConditions( int curCondOp ) throws QueryParserException
   {
      QualifierInfo               leftQualifier = null, rightQualifier = null, qualifier = null;
      RelationalOperationInfo     leftTerm      = null;
      int                         token;

      // The curCondOp codes match the QualifierInfo condition codes used below: 1 AND, 2 OR, 3
      // NOT.
      token = getNextToken();
      
      // Reached on an empty query, so getQualifier returns null.
      if( TOKEN_EOL == token )
         return null;

      if( TOKEN_LEFT_PAREN == token )
      {
         // The nested call consumes the matching ')' and lowers the count again.
         ++m_numParens;
         m_curPos = m_nextToken;
         leftQualifier = parseConditions( QualifierInfo.AR_COND_OP_AND == curCondOp ? QualifierInfo.AR_COND_OP_NONE : curCondOp );
         m_nextToken = m_curPos;
      }
      else if( TOKEN_NOT == token )
      {
         m_curPos = m_nextToken;
         // With code 3 the nested call returns after a single term, so NOT covers only the next
         // term or parenthesized group. For example, NOT 'a' = 1 AND 'b' = 2 negates only 'a' = 1.
         leftQualifier = parseConditions( QualifierInfo.AR_COND_OP_NOT );
         m_nextToken = m_curPos;
         // Code 3 is NOT, which has no right side.
         leftQualifier = new QualifierInfo( QualifierInfo.AR_COND_OP_NOT, leftQualifier, null );
      }
      else
      {
         if( (leftTerm = parseTerm()) == null )
            return null;
         
         leftQualifier = new QualifierInfo( leftTerm );
         
         // If this is a NOT qualifier, return with the curent term
         if( QualifierInfo.AR_COND_OP_NOT == curCondOp )
            return leftQualifier;
      }
      
      // Consumes whatever ended the left side before the connector is examined.
      m_curPos = m_nextToken;
      
      token = getNextToken();
      
      if( TOKEN_EOL == token )
      {
         // The end of input is valid only when every '(' has been closed.
         if( m_numParens == 0 )
            return leftQualifier;
         else
            throwError("Unbalanced parens");
            return null;
      }
      else if( TOKEN_RIGHT_PAREN == token )
      {
         // A ')' with no open '(' is an error. Otherwise it ends this group and is consumed.
         if( m_numParens != 0 )
         {
            --m_numParens;
            m_curPos = m_nextToken;
            return leftQualifier;
         }
         else
         {
            throwError( "Unbalanced parens" );
            return null;
         }
      }
      else if( TOKEN_AND == token || TOKEN_OR == token )
      {
         int condOp;
         int parens = m_numParens;
         
         if( TOKEN_AND == token )
         {
            condOp = QualifierInfo.AR_COND_OP_AND; // AND
         }
         else
         {
            // AND binds tighter than OR: hand the OR back, unconsumed, to the enclosing AND
            if( QualifierInfo.AR_COND_OP_AND == curCondOp )
               return leftQualifier;

            condOp = QualifierInfo.AR_COND_OP_OR; // OR
         }
         m_curPos = m_nextToken;
         
         // The right side is parsed with this connector as context. If nothing follows the
         // connector, qualifier stays null and null is returned.
         if( (rightQualifier = parseConditions( condOp )) != null )
         {
            qualifier = new QualifierInfo( condOp, leftQualifier, rightQualifier );
            
            // If the next token is OR, this node is an AND whose parens are still open and no enclosing
            // AND takes the OR back, the AND node becomes the left child of an OR node (code 2) built
            // from the rest of the query.
            if( TOKEN_OR == getNextToken() && QualifierInfo.AR_COND_OP_AND == condOp && QualifierInfo.AR_COND_OP_AND != curCondOp && parens == m_numParens )
            {
               m_curPos = m_nextToken;
               
               if( (rightQualifier = parseConditions( QualifierInfo.AR_COND_OP_OR )) != null )
               {
                  qualifier = new QualifierInfo( QualifierInfo.AR_COND_OP_OR, qualifier, rightQualifier );
               }
            }
         }

         return qualifier;
      }
      else
      {
         // Anything else after a complete condition, such as a second operand, is an error.
         throwError("");
      }

      return qualifier;
   }


   /**
    * This method parses the next token from the qualification query and returns the token.
    *
    * @return token
    * @throws QueryParserException
    */
   private int getNextToken() throws QueryParserException
   {
      String wrkStr;
      int    token = TOKEN_EOL;

      // Reset for every token, so operator tokens leave an empty Value.
      m_curValue = new Value();

      // Skip leading spaces
      while( (m_curPos < m_query.length()) && (m_query.charAt( m_curPos ) == ' ' || m_query.charAt( m_curPos ) == '\t') )
         ++m_curPos;
      
      // This is the default for one-character tokens; longer tokens move it further.
      m_nextToken = m_curPos + 1;
      
      if( m_curPos == m_query.length() )
      {
         // At the end of input nothing is consumed, so repeated calls keep returning TOKEN_EOL.
         --m_nextToken;
         return TOKEN_EOL;
      }
      
      switch( m_query.charAt( m_curPos ) )
      {
             // Operators
         case '<': if( '=' == m_query.charAt( m_curPos + 1 ) )
                   {
                      ++m_nextToken;
                      token = TOKEN_LESS_THAN_OR_EQUAL;
                   }
                   else if( '>' == m_query.charAt( m_curPos + 1 ) )
                   {
                      ++m_nextToken;
                      token = TOKEN_NOT_EQUAL;
                   }
                   else
                   {
                      token = TOKEN_LESS_THAN;
                   }
                   break;

         case '>': if( '=' == m_query.charAt( m_curPos + 1 ) )
                   {
                      ++m_nextToken;
                      token = TOKEN_GREATER_THAN_OR_EQUAL;
                   }
                   else
                   {
                      token = TOKEN_GREATER_THAN;
                   }
                   break;

         case '=':
                   // Both = and == mean equality.
                   if( '=' == m_query.charAt( m_nextToken ) )
                   {
                     ++m_nextToken;
                   }
                   token = TOKEN_EQUALS;
                   break;
         
         case '!':
                   // A ! that is not followed by = is logical NOT, the same as the NOT keyword.
                   if( '=' == m_query.charAt( m_nextToken ) )
                   {
                     ++m_nextToken;
                     token = TOKEN_NOT_EQUAL;
                   }
                   else
                   {
                     token = TOKEN_NOT;
                   }
                   break;
                   
         // Quoted strings
         case '\"':
         case '\'':
                   String valString;
                   
                   if( ( valString = loadQuotedString() ) != null )
                   {
                      // Steps past the closing quote where loadQuotedString left m_nextToken.
                      ++m_nextToken;
                      
                      // Double quotes give a character value and single quotes a field reference.
                      // Both carry the text without its quotes.
                      if( '\"' == m_query.charAt( m_curPos ) )
                         token = TOKEN_CHARACTER;
                      else if( '\'' == m_query.charAt( m_curPos ) )
                         token = TOKEN_FIELD;
                      
                      m_curValue  = new Value( valString );
                   }
                   else
                   {
                      throwError( "Missing closing quote" );
                   }
                   
                   break;

         // Keywords
         case '$':
            String s;
            if( (s = parseKeyword()) != null )
            {
                ++m_nextToken;
                try
                {
                    // The keyword is resolved to a value now and is then treated as a field
                    // operand. An IllegalArgumentException from the resolver becomes a
                    // QueryParserException.
                    m_curValue = new Value( Keywords.resolve(mLocaleService, s, m_user) );
                }
                catch (IllegalArgumentException iae)
                {
                    throwError( iae.getLocalizedMessage() );
                }
                token = TOKEN_FIELD;
            }
            else
            {
                throwError( "Missing closing $" );
            }
            break;

         // Parens
         case '(': token = TOKEN_LEFT_PAREN;
                   break;
                   
         case ')': token = TOKEN_RIGHT_PAREN;
                   break;
                   
         // Default
         default : wrkStr = m_query.substring( m_curPos );
                   
                   // Check for these operators: LIKE, AND, &&, OR, ||, NOT
                   if( wrkStr.startsWith( PARSE_OP_LIKE ) )
                   {
                      // Operator words are matched case-sensitively and by prefix only, so LIKE,
                      // AND, OR and NOT must be written in uppercase.
                      m_nextToken = m_curPos + PARSE_OP_LIKE.length();
                      token = TOKEN_LIKE;
                   }
                   else if( wrkStr.startsWith( PARSE_OP_AND ) )
                   {
                      m_nextToken = m_curPos + PARSE_OP_AND.length();
                      token = TOKEN_AND;
                   }
                   else if( wrkStr.startsWith( PARSE_OP_AND2 ) )
                   {
                      m_nextToken = m_curPos + PARSE_OP_AND2.length();
                      token = TOKEN_AND;
                   }
                   else if( wrkStr.startsWith( PARSE_OP_OR ) )
                   {
                      m_nextToken = m_curPos + PARSE_OP_OR.length();
                      token = TOKEN_OR;
                   }
                   else if( wrkStr.startsWith( PARSE_OP_OR2 ) )
                   {
                      m_nextToken = m_curPos + PARSE_OP_OR2.length();
                      token = TOKEN_OR;
                   }
                   else if( wrkStr.startsWith( PARSE_OP_NOT ) )
                   {
                      m_nextToken = m_curPos + PARSE_OP_NOT.length();
                      token = TOKEN_NOT;
                   }
                   else if( Character.isDigit( wrkStr.charAt( 0 ) ) )
                   {
                      int i;
                      
                      // Takes the longest run of digits and decimal separators. With a period
                      // separator, 12.5 AND ... gives the text 12.5 and the value 12.5.
                      for( i = 0; i < wrkStr.length() &&
                          ( Character.isDigit(wrkStr.charAt(i)) || wrkStr.charAt(i) == this.m_decimalPoint ); ++i );
                      
                      wrkStr = wrkStr.substring( 0, i );
                      
                      Double num = null;
                      try
                      {
                         num = new Double( wrkStr.replace( this.m_decimalPoint, '.' ) );
                      }
                      catch( NumberFormatException nfe )
                      {
                         throwError( "Invalid number" );
                      }
                      this.m_curValue = new Value( num.doubleValue() );
                      token = TOKEN_NUMBER;
                      // Advances by the characters actually read, so the cursor lands on the
                      // character after the number.
                      this.m_nextToken = this.m_curPos + wrkStr.length();
                   }
                   else
                   {
                      // No token can start here, for example at a letter or a leading '-'. A
                      // number must begin with a digit.
                      throwError( "" );
                   }
                   
                   break;
      }

      return token;
   }
}
