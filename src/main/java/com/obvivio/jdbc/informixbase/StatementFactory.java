/*
 * Turns JDBC SQL text into a StatementInfo in two passes. The first pass copies quoted strings
 * unchanged and rewrites {d} and {call} escapes; the second counts ? markers outside quotes in the
 * rewritten text. The type is 3 after a call escape, 1 for a leading select and 0 otherwise.
 */
package com.obvivio.jdbc.informixbase;

/**
 * Reads SQL text for the statements: translates the {d 'yyyy-mm-dd'} and {call ...} escapes
 * outside quotes, counts the ? parameters and classifies the statement.
 */
public class StatementFactory
{
    private static String footprint = "$Revision: #1 $";

    public StatementInfo create(String sql)
    {
        StringBuilder sb = new StringBuilder();
        boolean call = false;
        for (int i = 0; i < sql.length(); i++)
        {
            char c = sql.charAt(i);
            // end is the position of the closing quote or brace; when there is none, the character
            // is copied alone and scanning goes on after it.
            int end = c == '\'' || c == '"' ? sql.indexOf(c, i + 1) : c == '{' ? sql.indexOf('}', i) : -1;
            if (end < 0)
            {
                sb.append(c);
                continue;
            }
            String part = sql.substring(i, end + 1);
            i = end;
            if (c != '{')
            {
                sb.append(part);
                continue;
            }
            // An unknown escape keeps its body without the braces. For example, {call p(?)}
            // becomes call p(?), and its ? still counts as a parameter.
            String body = part.substring(1, part.length() - 1).trim();
            String word = body.split("\\s+", 2)[0].toLowerCase();
            if (word.equals("d"))
                sb.append(dateLiteral(new DateParts(body.substring(1).replace("'", ""))));
            else if (word.equals("call"))
            {
                call = true;
                sb.append(callText(body.substring(4).trim()));
            }
            else
                sb.append(body);
        }
        String text = sb.toString();
        int params = 0;
        char quote = 0;
        for (char c : text.toCharArray())
        {
            if (quote != 0)
                quote = c == quote ? 0 : quote;
            else if (c == '\'' || c == '"')
                quote = c;
            else if (c == '?')
                params++;
        }
        // The first word ends at whitespace or an opening parenthesis, so select(1) still gives
        // select.
        String keyword = text.trim().split("[\\s(]+", 2)[0];
        int type = call ? 3 : keyword.equalsIgnoreCase("select") ? 1 : 0;
        return new StatementInfo(text, params, type, keyword);
    }

    /** The SQL literal for a {d} escape. */
    protected String dateLiteral(DateParts date)
    {
        return "'" + date.getYear() + "-" + date.getMonth() + "-" + date.getDay() + "'";
    }

    /** The SQL for a {call name(args)} escape. */
    protected String callText(String routine)
    {
        return "call " + routine;
    }
}
