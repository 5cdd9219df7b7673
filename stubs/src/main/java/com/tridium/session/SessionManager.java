// Stand-in for the host framework: the station's table of sessions, super sessions (logins that
// a proxy connection shares), the close causes of ended sessions and the NTOKEN tokens that let a
// client find its session again.
package com.tridium.session;

import java.security.SecureRandom;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javax.baja.user.BUser;

import com.tridium.authn.LoginFailureCause;

public final class SessionManager
{
  public static final Logger logger = Logger.getLogger("session");

////////////////////////////////////////////////////////////////
// Sessions
////////////////////////////////////////////////////////////////

  public static String generateSessionId(Class<?> cls, int length)
  {
    String id;
    do
    {
      StringBuilder b = new StringBuilder(length);
      for (int i = 0; i < length; ++i) b.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
      id = b.toString();
    }
    while (idInUse(id));
    return id;
  }

  public static boolean idInUse(String id) { return sessions.containsKey(id) || superSessions.containsKey(id); }

  public static void addSession(NiagaraSession session) { sessions.put(session.getId(), session); }

  /** Removes the session and its tokens; true when it was known. */
  public static boolean removeSession(NiagaraSession session)
  {
    if (session == null) return false;
    invalidateNtokens(session.getId());
    return sessions.remove(session.getId(), session);
  }

  public static NiagaraSession getNiagaraSession(String id, Class<?> cls)
  {
    NiagaraSession s = id == null ? null : sessions.get(id);
    return cls.isInstance(s) ? s : null;
  }

  @SuppressWarnings("unchecked")
  public static <T> Set<T> getNiagaraSessions(Class<T> cls)
  {
    Set<T> set = new LinkedHashSet<>();
    for (NiagaraSession s : sessions.values()) if (cls.isInstance(s)) set.add((T)s);
    return set;
  }

  public static void putCloseCause(String id, LoginFailureCause cause) { if (id != null && cause != null) closeCauses.put(id, cause); }

  /** Why the session of that id was closed, told once. */
  public static LoginFailureCause getCloseCause(String id) { return id == null ? null : closeCauses.remove(id); }

////////////////////////////////////////////////////////////////
// Super sessions
////////////////////////////////////////////////////////////////

  /** Opens a super session of the user, as the host's proxy connections do; returns its id. */
  public static String addSuperSession(BUser user)
  {
    String id = generateSessionId(NiagaraSuperSession.class, 25);
    superSessions.put(id, new NiagaraSuperSession(id, user, generateSessionId(NiagaraSuperSession.class, 32)));
    return id;
  }

  public static boolean isAuthenticated(String superId) { return superId != null && superSessions.containsKey(superId); }

  public static BUser getAuthenticatedUserFromSession(String superId)
  {
    NiagaraSuperSession s = superId == null ? null : superSessions.get(superId);
    return s == null ? null : s.getUser();
  }

  /** The super session of the session that this thread serves, or null. */
  public static NiagaraSuperSession getCurrentNiagaraSuperSession()
  {
    NiagaraSession s = current.get();
    return s == null || s.getSuperId() == null ? null : superSessions.get(s.getSuperId());
  }

////////////////////////////////////////////////////////////////
// NTOKEN
////////////////////////////////////////////////////////////////

  public static String makeNtoken(String sessionId)
  {
    String token = generateSessionId(String.class, 32);
    ntokens.put(token, sessionId);
    return token;
  }

  /** The id of the live session of that class that the token stands for, or null. */
  public static String getSessionFromNtoken(String token, Class<?> cls, String uri)
  {
    String id = token == null ? null : ntokens.get(token);
    return getNiagaraSession(id, cls) == null ? null : id;
  }

  public static void invalidateNtokens(String sessionId) { ntokens.values().removeIf(id -> id.equals(sessionId)); }

////////////////////////////////////////////////////////////////
// The request that a thread serves
////////////////////////////////////////////////////////////////

  public static void setCurrent(NiagaraSession session, BUser user) { current.set(session); currentUser.set(user); }
  public static void clearCurrent() { current.remove(); currentUser.remove(); }
  public static BUser getCurrentUser() { return currentUser.get(); }

  private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
  private static final SecureRandom RANDOM = new SecureRandom();
  private static final Map<String, NiagaraSession> sessions = new ConcurrentHashMap<>();
  private static final Map<String, NiagaraSuperSession> superSessions = new ConcurrentHashMap<>();
  private static final Map<String, LoginFailureCause> closeCauses = new ConcurrentHashMap<>();
  private static final Map<String, String> ntokens = new ConcurrentHashMap<>();
  private static final ThreadLocal<NiagaraSession> current = new ThreadLocal<>();
  private static final ThreadLocal<BUser> currentUser = new ThreadLocal<>();

  private SessionManager() {}
}
