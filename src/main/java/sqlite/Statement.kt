package sqlite

typealias Statement = ProgramStatement
