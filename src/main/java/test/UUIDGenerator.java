/*
 * Returns a random UUID as 32 hex characters, with its dashes stripped.
 */
package test;

import java.util.UUID;

public class UUIDGenerator {
    public static String generateUUID (){      
          String str = UUID.randomUUID().toString();    
          return str.replaceAll("-", "");
    }
}
