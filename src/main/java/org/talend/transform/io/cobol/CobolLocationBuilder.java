package org.talend.transform.io.cobol;

import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stack of path steps. Each start call must be matched by its end call. For example, root "REC"
 * and then field "CUST-NAME" give "/REC/CUST-NAME".
 */
public class CobolLocationBuilder extends Stack<String> {
    private static final long serialVersionUID = 1L;

    // Used to test if a field has been renamed
    private static Pattern SUFFIX_PATTERN = Pattern.compile( "^(.*?)_(\\d+)$" );

    public CobolLocationBuilder startRoot( String recordSchemaName ) {
        push( recordSchemaName );
        return this;
    }

    public CobolLocationBuilder endRoot() {
        pop();
        return this;
    }

    public CobolLocationBuilder startField( String fieldName, String originalName ) {
        push( getCobolName( fieldName, originalName ) );
        return this;
    }

    /**
     * Field names may have been changed, in order to avoid name collision (ie: 2 fields in the same record could have the same name, which is a problem since Avro doesn't support that).
     * When a field has been changed, we append _0, _1, etc. to the name.
     * @param fieldName The field name as given in Avro
     * @param originalName The field name as produced by Cobol
     * @return The name of the field, as Cobol may have produced it, in case of simple array
     */
    private String getCobolName( String fieldName, String originalName ) {
        // If the original name matches the avro name, then return it
        if ( fieldName.equals( toAvroName( originalName ) ) ) {
            return originalName;
        }

        // We should have a suffix, check it
        Matcher m = SUFFIX_PATTERN.matcher( fieldName );
        // The suffix is zero-based and the index is one-based, e.g. "ITEM_CODE_2" for "ITEM-CODE"
        // gives "ITEM-CODE[3]".
        if ( m.matches() ) {
            // The group is digits only, but a value beyond int range makes parseInt throw
            // NumberFormatException.
            int suffix = Integer.parseInt( m.group( 2 ) );
            return originalName + "[" + ( suffix + 1 ) + "]";
        }

        // A name that is neither the plain translation nor suffixed falls back to the COBOL name.
        return originalName;
    }

    /**
     * Translate a Cobol name in an Avro name by replacing '-' with '_'.
     * @param originalName
     * @return
     */
    private String toAvroName( String originalName ) {
        return originalName.replace( '-', '_' );
    }

    public CobolLocationBuilder endField() {
        pop();
        return this;
    }

    public CobolLocationBuilder startAlternative( String alternativeName ) {
        push( alternativeName );
        return this;
    }

    public CobolLocationBuilder endAlternative() {
        pop();
        return this;
    }

    public String get() {
        StringBuilder sb = new StringBuilder();

        // Iteration runs from the first pushed step to the last, and an empty stack gives "".
        for ( String step : this ) {
            sb.append( "/" + step );
        }

        return sb.toString();
    }

    @Override
    public String toString() {
        return get();
    }
}
