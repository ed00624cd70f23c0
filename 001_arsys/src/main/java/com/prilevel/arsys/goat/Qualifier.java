package com.prilevel.arsys.goat;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.QualifierInfo;
import com.prilevel.arsys.goat.action.Expression;
import com.prilevel.arsys.stubs.ServerLogin;

/**
 * A qualification of a server, with its encoded form for the client.
 */
public class Qualifier {

	private final QualifierInfo mQualInfo;
	private final String mServer;

	public Qualifier(QualifierInfo qualInfo, String server) {
		mQualInfo = qualInfo == null ? new QualifierInfo() : qualInfo;
		mServer = server;
	}

	/**
	 * The qualification as an expression tree, or null when it is empty.
	 */
	public Expression getExpression() {
		return Expression.from(mQualInfo);
	}

	public QualifierInfo extractARQualifierInfo() {
		return mQualInfo;
	}

	public String getServer() {
		return mServer;
	}

	public static String AREncodeARQualifierStruct(ServerLogin context, QualifierInfo qualInfo) throws GoatException {
		return context.encodeARQualifierStruct(qualInfo);
	}

	public static QualifierInfo ARDecodeARQualifierStruct(ServerLogin context, String encoded) throws GoatException {
		try {
			return context.decodeARQualifierStruct(encoded);
		} catch (ARException e) {
			throw new GoatException(e);
		}
	}
}
